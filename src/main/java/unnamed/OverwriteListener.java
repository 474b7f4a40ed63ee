/*
 * Handles the answer to the overwrite question that TrackNameDialog asks. Yes calls the dialog's
 * onDismissed, which finishes the track under the entered name; any other button only calls
 * dismiss on the display with the dialog's callback screen.
 */
package unnamed;

class OverwriteListener implements CommandListener {
   final TrackNameDialog owner;

   OverwriteListener(TrackNameDialog owner) {
      this.owner = owner;
   }

   @Override
   public void commandAction(Segment command, ScreenItem dialog) {
      if (command != Dialogs.btnYes) {
         GuiMaster.getDisplay().dismiss(this.owner.callback);
      } else {
         this.owner.onDismissed();
      }

   }
}
