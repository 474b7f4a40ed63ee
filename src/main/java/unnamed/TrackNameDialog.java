/*
 * Asks for a track name and builds a path from the app's "tracks" text, the name and ".trk". If
 * that path already exists, a Yes/No alert handled by OverwriteListener asks whether to overwrite.
 * Otherwise, or after Yes, onDismissed passes the path to the owner's finishTrack with no track
 * object.
 */
package unnamed;

import fendelor.gui.MyGetValueDialog;

class TrackNameDialog extends MyGetValueDialog {
   final ScreenItem callback;
   final TrackManagementDialog owner;
   /**
    * Set only after a non-empty name is entered; while it is null, onDismissed does nothing.
    */
   String trackName;

   TrackNameDialog(TrackManagementDialog owner, String title, String label, String value, ScreenItem callback) {
      super(title, label, value);
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public void commandAction(Segment command, ScreenItem dialog) {
      // The prompt is dismissed before any check, so Back or an empty name just closes it.
      GuiMaster.getDisplay().dismiss(this.callback);
      if (command != GuiMaster.backCommand) {
         try {
            String name = ((MyGetValueDialog)dialog).getText();
            if (name != null && name.length() > 0) {
               this.trackName = AppHolder.getApp().loadText("tracks") + name + ".trk";
               if (AppStorage.directoryExists(this.trackName)) {
                  Dialogs.showYesNoAlert("Frage", StringUtil.format("Track \"@\" bereits vorhanden!\n\nÜberschreiben?", new String[]{name}), new OverwriteListener(this));
               } else {
                  this.onDismissed();
               }
            }
         } catch (Exception e) {
            AppLog.logFailure("0092 Start track failed!", e);
         }
      }

   }

   @Override
   public void onDismissed() {
      if (this.trackName != null) {
         this.owner.finishTrack(this.trackName, (Track)null);
      }

   }
}
