/*
 * Dialog click handler for a List. With no commands it dismisses and sends ScreenItem.defaultStyle
 * to the List.e listener; with one it dismisses and sends that command; with several it opens a
 * context menu instead.
 */
package unnamed;

import android.content.DialogInterface;

import javax.microedition.lcdui.List;

public class ListMenuListener implements DialogInterface.OnClickListener {

    final List list;
    public ListMenuListener(List list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(List.d(list).size() == 0) {
            List.m(list).dismissNow();

            if(List.e(list) != null)
                List.e(list).commandAction(ScreenItem.defaultStyle, List.f(list));
        } else if(List.d(list).size() == 1) {
            List.m(list).dismissNow();
            if(List.e(list) != null)
                List.e(list).commandAction((Segment) List.d(list).lastElement(), List.f(list));
        } else {
            List.m(list).openContextMenu( List.n( List.f(list) ) );
        }
    }
}
