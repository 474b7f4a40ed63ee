package unnamed;

import java.io.IOException;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Reads track directory then opens TrackManagementDialog
 */
public class OpenTrackManagerTask extends BackgroundTask {

	final NavBrowser browser;
	TrackManagementDialog trackManager = null;

	public OpenTrackManagerTask(NavBrowser browser2) {
		super();
		browser = browser2;
		// The dialog is fetched when the task is built, so onComplete refreshes that same
		// instance.
		trackManager = browser.getTrackGuiApp();
	}

	@Override
	public void execute() throws IOException, LocalizedException {
		// The result is discarded; this only resolves the tracks directory so an IOException or
		// LocalizedException lands in error.
		TrackManagementDialog.getTracksDir();
	}

	@Override
	public void onComplete() {
		if (error == null) {
			trackManager.requestRefresh();
		} else {
			AppLog.logFailure("0008 Open TrackManagementDialog failed!", error);
		}
	}

}
