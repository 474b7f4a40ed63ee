/*
 * Runnable posted by Dialogs.showProgressForm. It builds a form with a Cancel command and a
 * StringItem, and stores the item in the StatusText so later setText calls update it. The ticker
 * is set only after the form becomes current.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class StatusFormTask implements Runnable {
    final StatusText status;
    final String label;
    final CommandListener listener;
    final String tickerText;

    StatusFormTask(StatusText st, String title, CommandListener listener, String ticker) {
        this.status = st;
        this.label = title;
        this.listener = listener;
        this.tickerText = ticker;
    }

    @Override
    public void run() {
        if (GuiMaster.getDisplay() != null) {
            Form progressFormToshow = new Form("");
            progressFormToshow.setTicker(null);
            progressFormToshow.addCommand(Dialogs.btnCancel);

            // Text set before this item existed is not shown until the next setText call.
            status.item = new StringItem(this.label, "");
            // add the item
            progressFormToshow.append((Item) this.status.item);


            if (listener != null) {
                progressFormToshow.setCommandListener(listener);
            }

            GuiMaster.getDisplay().setCurrentView(progressFormToshow);
            progressFormToshow.setTicker(new Label(tickerText));
        }

    }
}
