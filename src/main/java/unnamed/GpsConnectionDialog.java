/*
 * Ties the GPS management dialog to the browser's GPS manager. refreshItems starts the manager and
 * activates the map, while startWatch clears the replay points, detaches the temporary track and
 * stops the manager. Each of these records the result under the "gps connected" setting.
 * Attaching, detaching and the connected check do nothing when there is no manager. Manager state
 * 3 counts as not connected, and selectDevice restarts only in that state.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gps.GpsManagementDialog;

/** Class to manage GPS connection */
public class GpsConnectionDialog extends GpsManagementDialog {

	final NavBrowser browser;

	public GpsConnectionDialog(NavBrowser browser2, App app2) {
		super(app2);
		this.browser = browser2;
	}

	@Override
	public void refreshItems() {
		// Starts with priority 2; the reconnect task uses 1 and selectDevice uses 3.
		NavBrowser.getGpsManager(browser).startWithPriority(2);
		NavBrowser.getMapScreen(browser).setMapActive(true);

		Settings2.getInstance().set("gps connected", "true");
	}

	@Override
	public void startWatch() {
		// clear prepared track
		if (NavBrowser.getReplayTrack(browser) != null
				&& NavBrowser.getReplayTrack(browser)
						.getStartPoint() != null) {
			// Only the points are removed, and only when the replay track has a start point; the
			// track object stays.
			NavBrowser.getReplayTrack(browser).getPoints().removeAllElements();
		}
		// close track
		if (NavBrowser.getTempTrack(browser) != null) {
			// The temporary track's recorder stops receiving frames before the manager is stopped.
			NavBrowser.getGpsManager(browser).removeFrameListener(NavBrowser.getTempTrack(browser).getRecorder());
		}

		try {
			NavBrowser.getGpsManager(browser).stop();
			Settings2.getInstance().set("gps connected", "false");
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void selectDevice() {
		if (NavBrowser.getGpsManager(browser).getCurrentState() == 3) {
			NavBrowser.getGpsManager(browser).startWithPriority(3);
		}
	}

	@Override
	public boolean isConnected() {
		return NavBrowser.getGpsManager(browser) != null
				&& NavBrowser.getGpsManager(browser)
						.getCurrentState() != 3;
	}

	@Override
	public void attachListener(FrameListener listener) {
		if (NavBrowser.getGpsManager(browser) != null) {
			NavBrowser.getGpsManager(browser).addFrameListener(listener);
		}
	}

	@Override
	public void detachListener(FrameListener listener) {
		if (NavBrowser.getGpsManager(browser) != null) {
			NavBrowser.getGpsManager(browser).removeFrameListener(listener);
		}
	}

	@Override
	public void onBackRequested() {
		// The updater is detached before the map screen is shown, so it gets no further frames.
		detachListener(updater);
		GuiMaster.getDisplay().setDisplay(NavBrowser.getMapScreen(browser));
	}

}
