package unnamed;

import fendelor.track.TrackSelectDialog;

/**
 * Lists the tracks in a directory. The chosen file is loaded in the background.
 */
class OpenTrackDialog extends TrackSelectDialog {
   final int action;
   final TrackManagementDialog owner;

   OpenTrackDialog(TrackManagementDialog owner, String tracksDir, int action) {
      super(tracksDir);
      this.owner = owner;
      this.action = action;
   }

   @Override
   public void onTrackSelected(String path) {
      // Only the open action marks the load as an open. Every other action loads it with false.
      boolean open = this.action == this.owner.actionOpenTrack;
      TrackOpenTask task = new TrackOpenTask(this, path, open);
      TaskExecutor.execute(task);
   }

   @Override
   public void onCancel() {
      GuiMaster.showCanvas();
   }
}
