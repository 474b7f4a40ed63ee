/*
 * Forwards a ChoiceGroup's selected index to StatisticSettings.saveActivity on each state change.
 * Other item types and an empty selection (index -1) are ignored.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

import fendelor.statistic.gui.StatisticProperty;

public class ChoiceChangeListener implements ItemStateListener {

    final StatisticProperty property;

    public ChoiceChangeListener(StatisticProperty property) {
        this.property = property;
    }

    @Override
    public void onItemStateChanged( Item item ) {
        if ( item instanceof ChoiceGroup) {

            ChoiceGroup group = (ChoiceGroup)item;

            if ( group.getSelectedIndex() != -1 ) {

                StatisticSettings.getInstance().saveActivity( group.getSelectedIndex() );
            }
        }
    }
}
