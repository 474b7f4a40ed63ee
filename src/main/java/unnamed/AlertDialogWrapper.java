/*
 * Shows a wrapped Alert as an Android dialog. Only the first onCreate reaches the superclass, and
 * stopping the dialog can return the screen manager to its dialog view.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;

import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

public class AlertDialogWrapper extends AlertDialog {
    final Alert alert;
    private boolean created = true;

    public AlertDialogWrapper(Alert a, String title) {
        super(MIDlet.a());
        this.alert = a;
        setTitle(title);
    }

    // Only the first onCreate call is passed on to the dialog
    @Override
    protected void onCreate(Bundle b) {
        if (this.created) {
            this.created = false;
            super.onCreate(b);
        }
    }

    @Override
    protected void onStop() {
        // The view switches only when the wrapped alert passes both checks in this condition.
        if (!Alert.d(this.alert) && Alert.e(this.alert) != -2) {
            ScreenManager.instance.setCurrentView(ScreenManager.instance.dialogView);
        }
    }
}
