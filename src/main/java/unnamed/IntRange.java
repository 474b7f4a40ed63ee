/*
 * Maps a fraction linearly onto min..max, adding 0.5 before truncating: with 10..20, 0.25 gives
 * 12.5 + 0.5, so 13.
 */
package unnamed;

public class IntRange {
   private int min;
   private int max;

   public IntRange(int min, int max) {
      this.min = min;
      this.max = max;
   }

   public int interpolate(double v) {
      return (int)((double)(this.max - this.min) * v + (double)this.min + 0.5D);
   }
}
