/*
 * Handles the reply to the track name prompt. Back returns to the canvas. Any other command builds
 * a path from the tracks folder, the entered name and .trk, then opens it; if that path already
 * exists, a yes/no alert asks for confirmation first.
 */
package unnamed;

import fendelor.gui.MyGetValueDialog;

class NewTrackDialog extends MyGetValueDialog {
   final TrackManagementDialog owner;

   NewTrackDialog(TrackManagementDialog owner, String title, String label, String defaultValue) {
      super(title, label, defaultValue);
      this.owner = owner;
   }

   @Override
   public void commandAction(Segment command, ScreenItem source) {
      if(command == GuiMaster.backCommand) {
         this.owner.refresh();
      } else {
         this.owner.self.refresh();

         try {
            String name = ((MyGetValueDialog)source).getText();
            // An empty or missing name only refreshes the view.
            if(name != null && name.length() > 0) {
               String path = TrackManagementDialog.getTracksDir() + name + ".trk";
               if(AppStorage.directoryExists(path)) {
                  OverwriteConfirmListener listener = new OverwriteConfirmListener(this, path);
                  Dialogs.showYesNoAlert("Frage", StringUtil.format("Track \"@\" bereits vorhanden!\n\n\u00dcberschreiben?", new String[]{name}), listener);
               } else {
                  this.owner.self.openTrack(path);
               }
            }
         } catch (Exception e) {
            AppLog.logFailure("0094 Open track failed!", e);
            e.printStackTrace();
         }

      }
   }
}
