/*
 * A coordinate entry dialog for placing a track point. Back, or OK with a confirmed coordinate,
 * refreshes the owner, or dismisses to the callback when there is no owner. OK then passes a new
 * TrackPoint at the coordinate, together with onDone, to the animator.
 */
package unnamed;

import fendelor.location.CoordinateDialog;

final class TrackPositionDialog extends CoordinateDialog {
   final ScreenItem callback;
   final TrackManagementDialog owner;
   final Runnable onDone;

   TrackPositionDialog(String title, GeoPoint2 position, int mode, TrackManagementDialog owner, ScreenItem callback, Runnable onDone) {
      super(title, position, mode);
      this.owner = owner;
      this.callback = callback;
      this.onDone = onDone;
   }

   @Override
   public void commandAction(Segment command, ScreenItem dialog) {
      if (command == this.backCommand) {
         if (this.owner != null) {
            this.owner.refresh();
         } else {
            GuiMaster.getDisplay().dismiss(this.callback);
         }
      } else if (command == this.okCommand && this.confirm() && this.getCoordinate() != null) {
         // The typed text becomes the point's info text, so a ';' in it splits it into several
         // info parts. Empty text gives no info.
         String name = null;
         String[] values = this.getFieldValues();
         if (values.length > 0 && values[0].length() > 0) {
            name = values[0];
         }

         GeoPoint2 coordinate = this.getCoordinate();
         if (this.owner != null) {
            this.owner.refresh();
         } else {
            GuiMaster.getDisplay().dismiss(this.callback);
         }

         AppHolder.getApp().getAnimator().animate(new TrackPoint(coordinate, name, (String)null), this.onDone);
      }

   }
}
