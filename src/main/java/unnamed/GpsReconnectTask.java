/*
 * Background task that restarts GPS with priority 1 and activates the map. On failure it marks GPS
 * as disconnected, shows a toast and logs the cause.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class GpsReconnectTask extends BackgroundTask {
	final NavBrowser browser;

	public GpsReconnectTask(NavBrowser browser2) {
		super();
		this.browser = browser2;
	}

	@Override
	public void execute() {
		try {
			NavBrowser.getGpsManager(browser).startWithPriority(1);
			NavBrowser.getMapScreen(browser).setMapActive(true);
			// The position icon gets flag 2 unless flag 64 is already set.
			if (!MapLayer.positionIcon.hasFlag(64)) {
				MapLayer.positionIcon.setFlag(2);
			}
		} catch (Exception e) {
			try { // Mark as failed
				Settings2.getInstance().set("gps connected",
						"false");
			} catch (Exception x) {
			}
			Dialogs.showToast("Fehler", "GPS Verbinden fehlgeschlagen");
			AppLog.logErrorWithCause("reconnect to GPS failed!", e);
		}
	}
}
