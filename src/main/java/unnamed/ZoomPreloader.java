/*
 * Runs a posted preload: it asks whether to preload all zoom levels, or starts the download task
 * directly.
 */
package unnamed;

final class ZoomPreloader implements Runnable
{
   final boolean preloadAll;
   final MapAtlas map;
   final Track tour;

   ZoomPreloader(boolean preloadAll, MapAtlas map, Track tour)
   {
      this.preloadAll = preloadAll;
      this.map = map;
      this.tour = tour;
   }

   @Override
   public void run()
   {
      if (preloadAll)
      {
         Dialogs.showYesNoAlert("Laden",
               "Alle Zoomstufen für die geöffnente Tour vorladen?",
               new ConfirmPreloadListener(this));
      }
      else
         TaskExecutor.execute(new MapDownloadTask(map, tour), 124);
      // The flag is cleared once the question is shown or the task is queued, not when the
      // download ends.
      MapDownloadTask.isPreloading = false;
   }

}
