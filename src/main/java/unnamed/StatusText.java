/*
 * Progress text shared between a worker and a progress form. setText stores the text and posts
 * this object, so run copies it into the item later. ClearTickerListener sets done.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

public class StatusText implements Runnable {
    public boolean done;
    private String text;
    StringItem item;

    public StatusText() {
    }

    @Override
    public void run() {
        if (this.item != null) {
            this.item.setText(this.text);
        }

    }

    public void setText(String s) {
        this.text = s;
        GuiMaster.postRunnable(this);
    }
}
