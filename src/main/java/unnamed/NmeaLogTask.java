package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/** Switches NMEA logging on or off according to the given setting */
class NmeaLogTask extends Action {
	final NmeaLogListener owner;
	final String key;

	NmeaLogTask(NmeaLogListener owner, String key) {
		super();
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void execute() {
		// An enabled key logs NMEA to nmea.txt in the app path; otherwise a null file ends
		// logging.
		if (Settings2.getInstance().getBoolean(key)) {
			AppLog.setNmeaLogFile(NavBrowser.getStorageDir(NavBrowser.instance)
					.getAppPath() + "nmea.txt");
		} else {
			AppLog.setNmeaLogFile(null);
		}
	}
}
