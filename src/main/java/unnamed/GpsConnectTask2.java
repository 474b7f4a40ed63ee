/*
 * Background task that refreshes the items of a GPS management dialog. On completion it clears the
 * busy state and, after an error, goes back and logs the failure.
 */
package unnamed;

import fendelor.gps.GpsManagementDialog;

public class GpsConnectTask2 extends BackgroundTask {
	final GpsManagementDialog owner;

	public GpsConnectTask2(GpsManagementDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		try {
			owner.refreshItems();
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void onComplete() {
		GpsManagementDialog.setBusy(owner, false);
		if (error != null) {
			GpsManagementDialog.handleBack(owner);
			AppLog.logFailure("0017 Verbinden mit GPS fehlgeschlagen!", error);
		}
	}
}
