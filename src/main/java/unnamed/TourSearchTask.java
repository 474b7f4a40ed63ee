package unnamed;

import java.io.IOException;

/** Runs the online or local tour search for a TourSearchForm and shows the results. */
class TourSearchTask extends BackgroundTask {
   /* form that shows the search results */
   final TourSearchForm form;

   TourSearchTask(TourSearchForm form) {
      this.form = form;
   }

   /**
    * searchMode 1 queries the server; any other mode searches the local tracks.
    */
   public void execute() throws IOException, LocalizedException, VersionMismatchException {
      if (form.searchMode == 1) {
         TrackSearchRequest.instance.sendRequest();
      } else {
         TrackSearchRequest.instance.searchLocalTracks();
      }

      form.updateSearchIcon();
   }

   public void onComplete() {
      // Restores the form as command listener and clears the ticker in both outcomes.
      form.setCommandListener(form.selfForm);
      form.selfForm.setTicker(null);
      if (error == null) {
         int count = TrackSearchRequest.instance.getTrackCount();
         if (count == 0) {
            form.buildResultList();
            form.resultList.a("Keine Treffer", null);
            GuiMaster.getDisplay().show(form.resultList);
         } else {
            // Direction 3 after a new request shows the first page starting at trackCount.
            form.selfForm.showResultPage(3);
         }
      } else {
         // A version mismatch also flags the app that an update is required.
         if (error instanceof VersionMismatchException) {
            AppHolder.getApp().setVersionMismatch(true);
         }

         if (form.searchMode == 1) {
            AppLog.logFailure("0159 Online Suche nach Touren fehlgeschlagen. Bitte prüfe deine Netzverwbindung(z.B. kein APN aktiv?).", error);
         } else {
            AppLog.logFailure("0160 Lokale Suche nach Touren fehlgeschlagen. Eventuell ist deine Speicherkarte nicht verfügbar. (Handy darf nicht mit PC verbunden sein)", error);
         }
      }

   }
}
