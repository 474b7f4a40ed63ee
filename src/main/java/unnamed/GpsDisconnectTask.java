/*
 * Background task that starts watching through the GPS management dialog. When done it clears the
 * busy state and then either logs the error or returns from the dialog.
 */
package unnamed;

import fendelor.gps.GpsManagementDialog;

public class GpsDisconnectTask extends BackgroundTask {
	final GpsManagementDialog owner;

	public GpsDisconnectTask(GpsManagementDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.startWatch();
	}

	@Override
	public void onComplete() {
		GpsManagementDialog.setBusy(owner, false);
		if (error != null) {
			AppLog.logFailure("0019 Trennen vom GPS Gerät fehlgeschlagen!", error);
		} else {
			owner.onBackRequested();
		}
	}
}
