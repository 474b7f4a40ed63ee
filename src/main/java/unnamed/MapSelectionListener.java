/*
 * A frame listener that fills a map management dialog's map loader from location fixes. While no
 * reload is pending and the session state is 1 or 4, a valid position replaces a missing or
 * invalid loader. It then marks a reload pending and refreshes the dialog's options.
 */
package unnamed;

import fendelor.map.MapManagementDialog;

public class MapSelectionListener implements FrameListener {
    final MapManagementDialog dialog;

    public MapSelectionListener(MapManagementDialog md) {
        this.dialog = md;
    }

    @Override
    public void onLocationUpdate(LocationProvider session, LocationFix value) {
        if (session == null || MapManagementDialog.isPendingReload(this.dialog)) {
            return;
        }
        switch (session.getCurrentState()) {
            case 1:
            case 4:
                if (value != null) {
                    if (dialog.mapLoader == null || !dialog.mapLoader.isValid()) {
                        this.dialog.mapLoader = value.getPosition();
                        if (this.dialog.mapLoader != null && this.dialog.mapLoader.isValid()) {
                            // Once set, the pending flag makes later updates return early until it
                            // is cleared.
                            MapManagementDialog.setPendingReload(this.dialog, true);
                            this.dialog.refreshOptions();
                        }
                    }
                }
                return;
            default:
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
