package unnamed;

class OverwriteListener implements CommandListener {
   final TrackNameDialog owner;

   OverwriteListener(TrackNameDialog owner) {
      this.owner = owner;
   }

   @Override
   public void onCommand(Command command, Dialog2 dialog) {
      // Any answer other than yes dismisses the callback dialog without starting the track.
      if (command != Dialogs.btnYes) {
         App2.getDisplay().dismiss(this.owner.callback);
      } else {
         this.owner.onDismissed();
      }

   }
}
