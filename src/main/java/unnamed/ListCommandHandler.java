/*
 * Command listener that ignores the command and calls e() on the notified item cast to List; any
 * other item type throws ClassCastException.
 */
package unnamed;

import javax.microedition.lcdui.List;

public class ListCommandHandler implements CommandListener {

    final List list;

    public ListCommandHandler(List list) {
        this.list = list;
    }

    @Override
    public void commandAction(Segment command, ScreenItem item) {
        ((List) item).e();
    }
}
