/*
 * Logo screen that, once ready, makes the new browser the current instance and app and registers
 * Bluetooth when an adapter exists. It initialises the browser's items only when the platform
 * check passes, and then clears the browser's initialized flag.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LogoCanvas;

/** Run NavBrowser with logo screen */
public class StartupLogoCanvas extends LogoCanvas {
	final NavBrowser browser;
	final NavBrowser newBrowser;

	public StartupLogoCanvas(NavBrowser browser, String logo, String title,
			NavBrowser newBrowser) {
		super(logo, title);
		this.browser = browser;
		this.newBrowser = newBrowser;
	}

	@Override
	public void onReady() {
		NavBrowser.runOnDisplay(false);
		NavBrowser.instance = newBrowser;
		AppHolder.setApp(newBrowser);
		// A device with a Bluetooth adapter offers the Bluetooth GPS source (LocationProvider).
		try {
			if (BluetoothAdapter.getDefaultAdapter() != null)
				AppHolder.registerComponent("Bluetooth");
		} catch (LocalizedException e) {
			AppLog.logErrorWithCause("Bluetooth", e);
		}

		if (browser.checkPlatform()) {
			try {
				// A short pause before the items are built; an interruption is only printed.
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NavBrowser.initItemsFor(browser);
		}
		NavBrowser.setInitialized(browser, false);
	}

};
