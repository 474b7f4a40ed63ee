/*
 * Tears the app down. It flags the current browser for a first run and drops the static instance,
 * then shuts down the GUI and task executors. It then resets static singletons and caches across
 * the map, GPS, search, messaging, storage and plugin code, releases the static menu items, and
 * requests garbage collection. Any exception stops the sequence and is only printed.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gps.GpsManagementDialog;
import fendelor.gps.GpsReceiver;
import fendelor.gui.ProgressDlg;
import fendelor.gui.PropertyViewerMe;
import fendelor.location.LocationSearchDialog;
import fendelor.nms.NmsAdrSearchDialog;
import fendelor.nms.NmsManagementDialog;
import fendelor.nms.NmsManager;
import fendelor.nms.NmsSendDialog;

public final class ShutdownTask implements Runnable {
	public void run() {
		try {
			if (NavBrowser.instance != null) {
				// The flag is set before the static reference is dropped, while the browser can
				// still be reached.
				NavBrowser.setFirstRun(NavBrowser.instance, true);
			}
			NavBrowser.instance = null;

			GuiMaster.shutdown();
			TaskExecutor.shutdownAll();

			MapLayer2.clearAll();
			Task.clearAll();
			FileRecordStore.clearCache();
			GpsManagementDialog.clearInstance();
			GpsReceiver.reset();
			ProgressDlg.clearInstance();
			PropertyViewerMe.clearDynamicCommands();
			LicenseManager.resetInstance();
			LocationProvider.reset();
			LocationSearchDialog.clearCurrent();
			NmsAdrSearchDialog.clearInstance();
			NmsManagementDialog.clearInstance();
			NmsManager.clearInstance();
			NmsSendDialog.reset();
			TrackManagementDialog.resetPropertiesFlag();
			SettingDefinition.reset();
			MenuItem4.resetMinHeight();
			PoiManager.resetInstance();
			HttpClient.reset();
			MapLoader.reset();
			AppStorage.clearInstance();
			NmsMessage.reset();
			PlayTimer.reset();
			AppHolder.clearApp();
			StatisticsProvider.init();
			MapSymbols.release();
			GeoMath.reset();
			PluginLoader.shutdown();

			ElevationScreen.clearScreen();

			// Release menu items
			NavBrowser.setSearchItem((MenuItem4)null);
			NavBrowser.setGpsItem((MenuItem4)null);
			NavBrowser.setMapItem((MenuItem4)null);
			NavBrowser.helpItem = null;
			NavBrowser.setTrackItem((MenuItem4)null);
			NavBrowser.setNmsItem((MenuItem4)null);
			NavBrowser.setSettingsItem((MenuItem4)null);
			NavBrowser.setAboutItem((MenuItem4)null);
			NavBrowser.destinationItem = null;
			NavBrowser.setExitItem((MenuItem4)null);
			NavBrowser.instance = null;
			// Only a request; with the static references gone, the collector may reclaim the old
			// app.
			System.gc();
		} catch (Exception e) {
			// An exception skips every remaining reset, including the menu item release.
			e.printStackTrace();
		}
	}
}
