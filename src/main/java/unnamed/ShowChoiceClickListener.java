/*
 * On click, passes the first item of the MultiLineChoice to its item command listener with a null
 * second argument. An empty item list does nothing.
 */
package unnamed;

import android.view.View;

import fendelor.statistic.gui.MultiLineChoice;

public class ShowChoiceClickListener implements View.OnClickListener {

    final MultiLineChoice choice;

    public ShowChoiceClickListener(MultiLineChoice choice) {
        this.choice = choice;
    }

    @Override
    public void onClick(View v) {

        if (!MultiLineChoice.getItemsOf(choice).isEmpty()) {
            MultiLineChoice.getItemCommandListenerOf(choice).onItemCommand(
                    (Segment)MultiLineChoice.getItemsOf(choice).firstElement(),
                    null);
        }
    }
}
