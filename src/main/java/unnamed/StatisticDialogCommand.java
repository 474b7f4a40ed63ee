/*
 * A BackgroundTask whose execute reloads the properties and whose onComplete shows property group
 * 512, the group StatisticSettings registers its entries under. If the task recorded an error, it
 * is logged instead.
 */
package unnamed;

import fendelor.gui.PropertyViewerMe;
import fendelor.statistic.gui.StatisticManagementDialog;

public class StatisticDialogCommand extends BackgroundTask {

    final StatisticManagementDialog dialog;
    PropertyViewerMe propertyViewer = new PropertyViewerMe();

    public StatisticDialogCommand(StatisticManagementDialog dialog) {
        super();
        this.dialog = dialog;

    }

    @Override
    public void execute() {
        propertyViewer.reloadProperties();
    }

    @Override
    public void onComplete() {

        if (error == null) {
            propertyViewer.showGroupById(512);
        }
        else {

            AppLog.logFailure("0099 Open PropertiesDialog failed!", error);
        }
    }
}
