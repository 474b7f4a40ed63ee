/*
 * A toggle item that, when activated, leaves the view transform and opens navigation from the map
 * center to the active track's first point, logging any failure.
 */
package unnamed;

class NavigateToStartAction extends ToggleItem {
   final TrackStatisticLayer owner;

   NavigateToStartAction(TrackStatisticLayer layer) {
      owner = layer;
   }

   protected void activate() {
      try {
         ViewTransform.quit();
         Dialogs.showNavigation(TrackStatisticPlugin.host.getMapView().getCenter(),
               TrackStatisticPlugin.host.getRouteManager().getActiveTrack().getPoint(0));
      } catch (Exception e) {
         AppLog.logErrorWithCause("Fehlerhafter Track", e);
      }
   }
}
