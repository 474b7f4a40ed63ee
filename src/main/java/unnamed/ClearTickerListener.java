/*
 * Any command on the progress form marks the status as done and removes that form's ticker.
 */
package unnamed;

final class ClearTickerListener implements CommandListener {
   final StatusText status;

   ClearTickerListener(StatusText status) {
      this.status = status;
   }

   @Override
   public void commandAction(Segment command, ScreenItem screen) {
      this.status.done = true;
      screen.setTicker(null);
   }
}
