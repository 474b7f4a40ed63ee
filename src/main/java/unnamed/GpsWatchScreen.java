/*
 * GPS watch dialog: refresh activates it and puts it on the display, and hide deactivates it and
 * refreshes the current management dialog's menu.
 */
package unnamed;

import fendelor.gps.GpsManagementDialog;
import fendelor.gps.GpsWatchDialog;

public class GpsWatchScreen extends GpsWatchDialog {
	final GpsManagementDialog owner;

	public GpsWatchScreen(GpsManagementDialog gpsManagementDialog) {
		super();
		this.owner = gpsManagementDialog;
	}

	@Override
	public void hide() {
		setActive(false);
		GpsManagementDialog.refreshMenu(GpsManagementDialog.getCurrent(), false);
	}

	@Override
	public void refresh() {
		setActive(true);
		GuiMaster.getDisplay().show(this);
	}
}
