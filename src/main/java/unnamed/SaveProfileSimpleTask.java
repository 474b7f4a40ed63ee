/*
 * A background task that writes the current properties to profile.txt in the normalized app
 * directory, then shows the path or logs failure 0143.
 */
package unnamed;

import java.io.IOException;

import fendelor.gui.PropertyViewerMe;

public class SaveProfileSimpleTask extends BackgroundTask {


   public SaveProfileSimpleTask(PropertyViewerMe propertyViewer) {
      this.viewer = propertyViewer;
   }

   String profilePath;

   final PropertyViewerMe viewer;

   @Override
   public void execute() throws IOException, LocalizedException {


      // profilePath is set here and read in onComplete, so onComplete must run after execute.
      profilePath = StringUtil.normalizePath(AppHolder.getApp().loadText("app")) + "profile.txt";

      SectionWriter.writeProperties(profilePath);


   }

   @Override
   public void onComplete() {
      if (error == null)
         Dialogs.showAlert("Profil erfolgreich gespeichert unter:", profilePath);
      else
         AppLog.logFailure("0143 Profil speichern fehlgeschlagen!", error);
   }
}
