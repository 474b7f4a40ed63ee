/*
 * A Runnable that ends a map preload: it clears the form's ticker and hides the preloader. It
 * reports the stored exception only when one was given, so a null error ends quietly.
 */
package unnamed;

import javax.microedition.lcdui.Form;

import fendelor.map.MapPreloader;

public class PreloadFailureTask implements Runnable {
    final MapPreloader preloader;
    final Form form;
    final Exception error;

    public PreloadFailureTask(MapPreloader mp, Form f, Exception e) {
        this.preloader = mp;
        this.form = f;
        this.error = e;
    }

    @Override
    public void run() {
        this.form.setTicker(null);
        this.preloader.hide();
        if (this.error != null) {
            AppLog.reportFailure("Herunterladen der Daten abgebrochen.", this.error, false);
        }
    }
}
