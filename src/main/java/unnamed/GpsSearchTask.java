/*
 * Background task that runs device selection for a GPS management dialog. When done it clears the
 * busy state; on error it goes back, prints and logs the failure, and otherwise it returns.
 */
package unnamed;

import fendelor.gps.GpsManagementDialog;

public class GpsSearchTask extends BackgroundTask {
	final GpsManagementDialog owner;

	public GpsSearchTask(GpsManagementDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.selectDevice();
	}

	@Override
	public void onComplete() {
		GpsManagementDialog.setBusy(owner, false);
		if (error != null) {
			GpsManagementDialog.handleBack(owner);
			error.printStackTrace();
			AppLog.logFailure("0020 Suche nach GPS Geräten fehlgeschlagen!", error);
		} else {
			owner.onBackRequested();
		}
	}

}
