/*
 * Background task started by NetworkMapsCallback. On success it either restores the saved screen
 * or canvas when offline, or hands a non-empty list to the callback when online; an error is
 * logged instead.
 */
package unnamed;

/**
 * Loads the map list with mask 39. Descriptor errors become the task error, but the loaded
 * list is kept.
 */
class NetworkMapsTask extends BackgroundTask
{
   final NetworkMapsCallback owner;
   final ScreenItem screen;
   ItemRenderer[] maps = null;

   NetworkMapsTask(NetworkMapsCallback owner, ScreenItem source_)
   {
      this.owner = owner;
      this.screen = source_;

   }

   @Override
   public void execute()
   {
      StringBuffer errDescr = new StringBuffer();
      maps = MapAtlas.load(39, errDescr);
      if (errDescr.length() > 0)
         this.error = new Exception(
               "Fehlerhafte(r) Mapdescriptor(en) gefunden! "
                     + errDescr.toString());
   }

   @Override
   public void onComplete()
   {
      // The ticker is cleared on the screen that got it, even when loading failed.
      if (screen != null)
      {
         screen.setTicker(null);
      }
      if (error == null)
      {
         // Offline, the loaded list is not passed on; the display just returns to the screen given
         // to checkNetworkMaps, or the canvas.
         if (!owner.online)
         {
            if (owner.screen != null)
            {
               GuiMaster.getDisplay().setCurrent(owner.screen);
            }
            else
            {
               GuiMaster.getDisplay().setCurrent(GuiMaster.getInstance().canvas);
            }
         }
         else if (owner.online && maps != null && maps.length > 0
               && owner.callback != null)
         {
            // An empty or null list, or a missing callback, ends without any action.
            owner.callback.onMapsLoaded(maps);
         }
      }
      else
      {
         AppLog.logFailure("Verbindungsfehler", error);
      }
   }
}
