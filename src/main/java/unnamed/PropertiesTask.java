/*
 * A BackgroundTask that reloads the property viewer in execute. In onComplete it shows property
 * group 2 titled "Track", or logs the stored error if the reload failed.
 */
package unnamed;

import fendelor.gui.PropertyViewerMe;

class PropertiesTask extends BackgroundTask {
   final TrackManagementDialog owner;
   /**
    * Each task builds its own viewer, so the viewer reloaded in execute is the one shown in
    * onComplete.
    */
   PropertyViewerMe viewer = new PropertyViewerMe();

   PropertiesTask(TrackManagementDialog owner) {
      this.owner = owner;
   }

   @Override
   public void execute() {
      this.viewer.reloadProperties();
   }

   @Override
   public void onComplete() {
      if (this.error == null) {
         this.viewer.showPropertyGroup(2, false, "Track");
      } else {
         AppLog.logFailure("0099 Open PropertiesDialog failed!", this.error);
      }

   }
}
