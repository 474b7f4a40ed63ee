/*
 * Frame listener that passes on fixes with a getQualityLevel() above 1 and a fix state other than
 * 131072 to the onFix of the StatisticsProvider singleton.
 */
package unnamed;

public class FixCallback implements FrameListener {
   final StatisticsProvider statistics;
   
   public FixCallback(StatisticsProvider root) {
      statistics=root;
   }
   
   @Override
   public void onLocationUpdate(LocationProvider provider,LocationFix fix) {
      // Null fixes are dropped here, so this path never hands null to onFix.
      if(fix!=null && fix.getQualityLevel()>1 && fix.getFixState()!=131072) {
         ((FixListener)StatisticsProvider.getInstance()).onFix(fix);
      }
   }
   
   @Override
   public int getPriority() {
      return 0;
   }
}
