/*
 * Text listener that runs an NMEA logging task synchronously for each message, passing the message
 * as the setting key.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class NmeaLogListener implements TextListener {

	final NavBrowser browser;

	public NmeaLogListener(NavBrowser browser2) {
		this.browser = browser2;
	}

	@Override
	public void onMessage(String value) {
		new NmeaLogTask(this, value).run();
	}

}
