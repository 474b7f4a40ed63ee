/*
 * Runs a selected tour's loading in the background, then shows it on a map. onStart shows a status
 * text and execute loads the track. It then finds a map that covers the track: the current map
 * target, then a map descriptor matching start and end, then the first local atlas that contains
 * the first point. Finally it makes the track current. onComplete clears the status and either
 * offers a retry after an IOException or hides the search form. While the status is shown, the
 * form's loading flag blocks picking another tour.
 */
package unnamed;

import java.io.IOException;

/* Background task that loads a selected tour, switches to a matching map and shows the tour */
class TourLoadTask extends BackgroundTask {
   /* search form whose result list shows the loading status */
   final TourSearchForm form;
   final TourSummary tour;

   TourLoadTask(TourSearchForm form, TourSummary tour) {
      this.form = form;
      this.tour = tour;
   }

   private void showStatus(ScreenItem s, String text) {
      // Keeps the form's loading flag in step with the status, so commandAction ignores tour
      // selection while a load is running.
      form.loading = text != null;
      // With device flag 512 the status goes into the screen's ticker; otherwise the global wait
      // dialog shows it.
      if (DeviceInfo.getInstance().hasFlag(512)) {
         if(text != null) {
            s.setTicker(new Label(text));
         } else {
            s.setTicker(null);
         }
      } else if(text != null) {
         GuiMaster.showWaitDialog(true);
         GuiMaster.updateWaitDialog(text);
      } else {
         GuiMaster.showWaitDialog(false);
      }

   }

   public void onStart() {
      this.showStatus(form.resultList, "Lade Tour...");
   }

   public void execute() throws IOException, LocalizedException {
      try {
         TrackLoader loader = new TrackLoader(tour);
         // When load() returns false nothing else happens, and onComplete just hides the form.
         if(loader.load()) {
            TrackPoint point = loader.track.getPoint(0);
            loader.track.index = tour.index;
            // Skips the whole map switch while the GUI reports busy.
            if(!GuiMaster.isBusy()) {
               boolean foundMap = false;
               ItemRenderer map = null;
               ItemRenderer atlas = ((MapPanel) AppHolder.app.getMapView()).getTarget();
               // If the current map target already contains the first point, map stays null, so no
               // map switch happens further down.
               if(atlas != null && atlas.contains(point)) {
                  foundMap = true;
               }

               if(!foundMap) {
                  MapDescriptor2 descriptor = MapDownloadTask.findMatchingMapDescriptor(loader.track.getStartPoint(), loader.track.getEndPoint());
                  if(descriptor != null) {
                     map = MapDownloadTask.resolveAtlas(descriptor);
                     if(map != null) {
                        foundMap = true;
                     }
                  }

                  if(!foundMap) {
                     // Last fallback: filters every atlas from loadAll(3) down to those that
                     // contain the first point and takes the first.
                     ItemRenderer[] atlases = MapAtlas.filterMatching(MapAtlas.loadAll(3), point);
                     if(atlases != null && atlases.length > 0) {
                        map = atlases[0];
                        foundMap = map != null;
                     }
                  }
               }

               if(!foundMap) {
                  // A plain checked Exception; the catch below passes it on through sneakyThrow
                  // even though execute does not declare it.
                  throw new Exception("Keine passende Karte gefunden");
               }

               // The old track is cleared before the map switch and the new track is set only
               // after it.
               AppHolder.app.getRouteManager().clearCurrentTrack();
               if(map != null) {
                  ((MapAtlas)map).setCurrentIndex(2);
                  AppHolder.app.handleEvent(map, point, false);
               }

               try {
                  // Short pause between switching the map and setting the track; an interruption
                  // is ignored.
                  Thread.sleep(50L);
               } catch (Exception e) {
               }

               AppHolder.app.getRouteManager().setCurrentTrack(loader.track);
               GuiMaster.showWaitDialog(false);
               GuiMaster.instance.canvas.h();
            }

         }
      } catch (Throwable thrown) {
         // Rethrows any Throwable unchanged, whether checked or not, instead of wrapping it.
         throw sneakyThrow(thrown);
      }
   }

   public void onComplete() {
      this.showStatus(form.resultList, (String)null);
      // Only an IOException leads to the retry prompt; any other error is logged and the form
      // still hides.
      if (error != null) {
         AppLog.logErrorWithCause("0162 Entweder ein Fehler mit deiner Netzwerkverbindung, oder nicht genügend Speicherplatz auf der Speicherkarte verfügbar.", error);
         error.printStackTrace();
         if (error instanceof IOException) {
            // Passes this task both as the form holder and as the task to rerun, so Yes runs the
            // same tour load again. The early return leaves hiding the form to RetryListener.
            Dialogs.showYesNoAlert("Verbindundsfehler", "Neuen Versuch starten?", new RetryListener(this, this));
            return;
         }
      }

      form.hide();
   }

   // rethrows the throwable unchanged, also checked ones that the caller does not declare
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast is erased at runtime, so the original throwable leaves the method; the
      // RuntimeException return type only lets callers write "throw".
      throw (T) thrown;
   }
}
