/*
 * File picker over the tracks folder that passes the chosen file to a background TrackOpenTask.
 * The open flag is true only when the picker was created for the open action.
 */
package unnamed;

import fendelor.track.TrackSelectDialog;

class OpenTrackDialog extends TrackSelectDialog {
   final int action;
   final TrackManagementDialog manager;

   OpenTrackDialog(TrackManagementDialog owner, String tracksDir, int action) {
      super(tracksDir);
      this.manager = owner;
      this.action = action;
   }

   @Override
   public void onFileSelected(String path) {
      boolean open = this.action == this.manager.actionOpenTrack;
      TrackOpenTask task = new TrackOpenTask(this, path, open);
      TaskExecutor.execute(task);
   }

   @Override
   public void goUp() {
      GuiMaster.showCanvas();
   }
}
