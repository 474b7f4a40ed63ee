/*
 * Answers the overwrite question: yes opens the track at the stored path, and any other command
 * only refreshes the owner's view.
 */
package unnamed;

class OverwriteConfirmListener implements CommandListener {
   final NewTrackDialog dialog;
   final String path;

   OverwriteConfirmListener(NewTrackDialog dialog, String path) {
      this.dialog = dialog;
      this.path = path;
   }

   @Override
   public void commandAction(Segment command, ScreenItem source) {
      if(command != Dialogs.btnYes) {
         this.dialog.owner.self.refresh();
      } else {
         this.dialog.owner.self.openTrack(this.path);
      }

   }
}
