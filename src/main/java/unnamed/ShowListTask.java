/*
 * Runnable posted by Dialogs.showListMenu. When a display exists, it shows a list of the options,
 * each with the same icon, with the back command and the optional listener.
 */
package unnamed;

import javax.microedition.lcdui.List;

final class ShowListTask implements Runnable {
    final String title;
    final String[] options;
    final BitmapImage icon;
    final CommandListener commandListener;

    ShowListTask(String title, String[] options, BitmapImage icon, CommandListener listener) {
        this.title = title;
        this.options = options;
        this.icon = icon;
        this.commandListener = listener;
    }

    @Override
    public void run() {
        if (GuiMaster.getDisplay() != null) {
            // show a selection list with the using input and a back command button
            List l = new List(title, 19);
            l.addCommand( GuiMaster.backCommand);
            // options must not be null; entries keep their array order.
            for (int i = 0; i < options.length; i++) {
                l.append(options[i], icon);
            }
            if (this.commandListener != null) {
                l.setCommandListener(commandListener);
            }

            GuiMaster.getDisplay().setCurrentView(l);
        }

    }
}
