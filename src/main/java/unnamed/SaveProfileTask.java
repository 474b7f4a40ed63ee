/*
 * A background task that writes a settings template, with argument 3, to profile.txt in the
 * normalized app directory and reports the path or failure 0143.
 */
package unnamed;

import java.io.IOException;

import fendelor.gui.PropertyViewerMe;

public class SaveProfileTask extends BackgroundTask {


   public SaveProfileTask(PropertyViewerMe propertyViewer) {
      this.viewer = propertyViewer;
   }

   String profilePath;

   final PropertyViewerMe viewer;

   @Override
   public void execute() throws IOException, LocalizedException {


      // profilePath is set here and shown by onComplete, which therefore must run after this.
      profilePath = StringUtil.normalizePath(AppHolder.getApp().loadText("app")) + "profile.txt";

      SectionWriter.writeTemplate(profilePath, 3);


   }

   @Override
   public void onComplete() {
      if (error == null)
         Dialogs.showAlert("Profil erfolgreich gespeichert unter:", profilePath);
      else
         AppLog.logFailure("0143 Profil speichern fehlgeschlagen!", error);
   }
}
