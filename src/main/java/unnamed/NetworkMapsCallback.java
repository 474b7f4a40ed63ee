/*
 * Handles the answer to loading network maps: Yes starts a NetworkMapsTask, anything else returns
 * the display to the main canvas.
 */
package unnamed;

final class NetworkMapsCallback implements CommandListener
{
   final boolean online;
   final ScreenItem screen;
   final MapsCallback callback;

   NetworkMapsCallback(boolean online, ScreenItem screen,
         MapsCallback callback)
   {
      this.online = online;
      this.screen = screen;
      this.callback = callback;
   }

   @Override
   public void commandAction(Segment action_, ScreenItem source_)
   {
      if (action_ == Dialogs.btnYes)
      {
         Label l = new Label("Lade Netzkarten...");
         // show a ticker message
         if (source_ != null)
         {
            // checkNetworkMaps passes a null source when it loads without asking, so no ticker is
            // set then.
            source_.setTicker(l);
         }
         TaskExecutor.execute(new NetworkMapsTask(this, source_), 124);
      }
      else
      {
         GuiMaster.getDisplay().setCurrent(GuiMaster.getInstance().canvas);
      }
   }
}
