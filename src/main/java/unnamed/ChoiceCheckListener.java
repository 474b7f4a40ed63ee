/*
 * Copies a check box's new state into a MultiLineChoice item, treating view ids as 1-based
 * positions: id 3 updates item index 2.
 */
package unnamed;

import android.widget.CompoundButton;

import fendelor.statistic.gui.MultiLineChoice;

public class ChoiceCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MultiLineChoice choice;

    public ChoiceCheckListener(MultiLineChoice choice) {
        this.choice = choice;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Ids above the number of check boxes are ignored.
        if (buttonView.getId() <= MultiLineChoice.getCheckBoxes(choice).length) {

            MultiLineChoice.setItemChecked(choice, buttonView.getId() - 1, isChecked);
        }
    }
}
