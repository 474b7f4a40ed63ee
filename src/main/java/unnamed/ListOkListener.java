/*
 * Dialog click handler that dismisses the List and, when the List.e listener exists, sends it
 * ScreenItem.defaultStyle along with List.f(list).
 */
package unnamed;

import android.content.DialogInterface;

import javax.microedition.lcdui.List;

public class ListOkListener implements DialogInterface.OnClickListener {

    final List list;
    public ListOkListener(List list) {

        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List.m(list).dismissNow();

        if(List.e(list) != null)
            List.e(list).commandAction(ScreenItem.defaultStyle, List.f(list));
    }
}
