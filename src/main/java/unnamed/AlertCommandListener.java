/*
 * Handles the commands of an alert. The exit command sets the running app, or else the NavBrowser
 * instance, to busy with the stored flag. Any other command shows the stored screen again, if one
 * was given.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class AlertCommandListener implements CommandListener {
    final boolean reconnect;
    final ScreenItem returnScreen;

    AlertCommandListener(boolean reconnect, ScreenItem returnScreen) {
        this.reconnect = reconnect;
        this.returnScreen = returnScreen;
    }

    @Override
    public void commandAction(Segment command, ScreenItem screen) {
        // This is an identity comparison, so only the shared Dialogs.btnExit object matches, not
        // another Segment with the same label.
        if (command == Dialogs.btnExit) {
            if (AppHolder.getApp() != null) {
                AppHolder.getApp().setBusy(this.reconnect);
            } else if (NavBrowser.instance != null) {
                NavBrowser.instance.setBusy(this.reconnect);
            }
        } else if (this.returnScreen != null) {
            GuiMaster.getDisplay().setCurrentView(this.returnScreen);
        }

    }
}
