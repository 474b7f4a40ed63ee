/*
 * While StatisticProperty reports the property busy, posts the property's own Runnable to the UI
 * thread every 1.5 seconds. A missing display or manager skips that post but keeps looping, and an
 * interrupted sleep is printed and the loop goes on.
 */
package unnamed;

import fendelor.statistic.gui.StatisticProperty;

public class PropertyUpdater implements Runnable {

    final StatisticProperty property;

    public PropertyUpdater(StatisticProperty property) {
        this.property = property;
    }

    @Override
    public void run() {

        while ( StatisticProperty.isBusy( property ) ) {

            DisplayManager displayManager = GuiMaster.getDisplay();

            if ( displayManager != null  && displayManager.manager != null ) {

                displayManager.manager.runOnUiThread( (Runnable) StatisticProperty.getSelf( property ) );
            }

            try {

                Thread.sleep( 1500 );
            }
            catch( InterruptedException e ) {

                e.printStackTrace();
            }
        }

    }
}
