/*
 * Runnable posted by Dialogs.showToast that shows the heading and details on two lines. It uses
 * one shared Toast, made on first use and reused later, so a new message replaces the one shown.
 */
package unnamed;

import android.widget.Toast;

import javax.microedition.midlet.MIDlet;

final class ToastRunnable implements Runnable {
    final String text;

    final String detail;

    ToastRunnable(String heading, String details) {
        this.text = heading;
        this.detail = details;
    }

    @Override
    public void run() {
        if (ScreenManager.instance.toast != null) {
            ScreenManager.instance.toast.setText(this.text + "\n" + this.detail);
            // Duration 1 is Toast.LENGTH_LONG, the same as a newly made toast.
            ScreenManager.instance.toast.setDuration(1);
        } else {
            ScreenManager.instance.toast = Toast.makeText(MIDlet.a, this.text + "\n" + this.detail, Toast.LENGTH_LONG);
        }

        ScreenManager.instance.toast.show();
    }
}
