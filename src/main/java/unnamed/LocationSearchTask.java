/*
 * Builds, in the background, the list of location databases for the search dialog. It lists the
 * app's db directory, adds the db directory beside the current map's maps folder when that folder
 * is a different one, and then appends "/net". execute records status 1 or 2, and onComplete uses
 * that status with the inherited error to return to the list, show a toast or log the failure.
 */
package unnamed;

import java.io.IOException;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.location.LocationSearchDialog;

/**
 * Scans available location db directories and adds them to LocationSearchDialog
 */
public class LocationSearchTask extends BackgroundTask {
	final NavBrowser browser;
	/**
	 * Evaluated when the task is built: the dialog already shown is reused, otherwise a new
	 * handler is created.
	 */
	LocationSearchDialog searchDialog = (LocationSearchDialog.showCurrent() == null) ? new LocationSearchHandler(
			this) : LocationSearchDialog.showCurrent();
	int status = 0;

	public LocationSearchTask(NavBrowser browser2) {
		super();
		browser = browser2;
	}

	@Override
	public void execute() throws IOException {
		PointList locations = new PointList();
		String dbDirString = NavBrowser.getStorageDir(browser).getAppPath()
				+ "db/";
		FileTask.listRecursive(dbDirString, locations);

		MapDescriptor desc = NavBrowser.getCurrentMapView(browser)
				.getLayer();
		if (desc != null && desc.basePath.indexOf("maps") >= 0) {
			// Also scan db stored near active map
			String additionalDb = desc.basePath.substring(0,
					desc.basePath.indexOf("maps"))
					+ "db/";
			// Avoid double using if map stored in app directory
			if (additionalDb.length() < dbDirString.length()) {
				// The shorter path, cut after the position of the ':' in dbDirString, is compared
				// with the end of the longer one, so the same directory is not scanned twice.
				if (!dbDirString.endsWith(additionalDb.substring(dbDirString
						.indexOf(':') + 1))) {
					FileTask.listRecursive(additionalDb, locations);
				}
			} else {
				if (!additionalDb.endsWith(dbDirString.substring(additionalDb
						.indexOf(':') + 1))) {
					FileTask.listRecursive(additionalDb, locations);
				}
			}
		}
		// Listed like a directory; DataResourceFactory opens names ending in "net" through
		// NetRecordStore.
		locations.add("/net");
		if (locations != null && locations.size() > 0) {
			searchDialog.setLocations(locations);
			// The origin is set only when the map view is ready, in which case the search starts
			// from its center.
			if (NavBrowser.getCurrentMapView(browser).isReady()) {
				searchDialog.setOrigin(NavBrowser.getCurrentMapView(browser)
						.getCenter());
			}
			status = 1;
		} else {
			status = 2;

		}
	}

	@Override
	public void onComplete() {
		if (error == null) {
			if (status == 2) {
				Dialogs.showToast("Info", "Keine Ortsdaten vorhanden!");
			} else {
				searchDialog.returnToList();
			}
		} else {
			AppLog.logFailure("Open LocationSearchDialog failed!", error);
		}
	}
}
