/*
 * Runnable posted by Dialogs.showCustomForm. When a display exists, it builds a Form from the
 * title, the items, an optional icon and the listeners, then makes it the current view. With null
 * commands it adds GuiMaster.backCommand, so the form always has a command.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

import javax.microedition.lcdui.Form;

final class ShowFormTask implements Runnable {
    final String title;
    final Segment[] commands;
    final CommandListener listener;
    /**
     * Set on the form as its item state listener.
     */
    final ItemStateListener ticker;
    final BitmapImage icon;
    final Item[] items;

    ShowFormTask(String title, Segment[] commands, CommandListener listener, ItemStateListener ticker, BitmapImage icon, Item[] items) {
        this.title = title;
        this.commands = commands;
        this.listener = listener;
        this.ticker = ticker;
        this.icon = icon;
        this.items = items;
    }

    @Override
    public void run() {
        if (GuiMaster.getDisplay() != null) {

            Form f = new Form(title);
            if (commands != null) {
                for (int i = 0; i < commands.length; i++) {
                    f.addCommand(commands[i]);
                }
            } else {
                f.addCommand(GuiMaster.backCommand);
            }

            if (listener != null) {
                f.setCommandListener(listener);
            }

            if (ticker != null) {
                f.setItemStateListener(ticker);
            }

            if (icon != null) {
                // The icon's Android bitmap is wrapped in a BitmapDrawable for the form.
                f.setIcon(new BitmapDrawable(icon.bitmap));
            }

            // items must not be null; they are appended in array order.
            for(int i = 0; i < items.length; ++i) {
                f.append(items[i]);
            }

            GuiMaster.getDisplay().setCurrentView(f);
        }

    }
}
