/*
 * Handles the answer to the preload question: it restores the screen that was current at
 * construction, and Yes starts a MapDownloadTask for the preloader's map and tour.
 */
package unnamed;

class ConfirmPreloadListener implements CommandListener
{
   final ZoomPreloader owner;
   ScreenItem previousScreen;

   ConfirmPreloadListener(ZoomPreloader owner)
   {
      this.owner = owner;
      // This runs as an argument of showYesNoAlert, so the alert is not yet on screen.
      this.previousScreen = GuiMaster.getDisplay().getCurrent();
   }

   @Override
   public void commandAction(Segment action_, ScreenItem source_)
   {
      GuiMaster.getDisplay().setCurrent(previousScreen);
      if (action_ == Dialogs.btnYes)
      {
         TaskExecutor.execute(new MapDownloadTask(owner.map, owner.tour), 124);
      }
      else
      {
         // Declining marks this tour, so schedulePreload skips it until its hash changes.
         MapDownloadTask.lastTourHash = owner.tour.hashCode();
      }
   }
}
