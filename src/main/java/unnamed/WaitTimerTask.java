/*
 * Timer task for the license wait dialog: the first run posts this task to GuiMaster, and each
 * later run reports result 2 with the dialog's result to its listener.
 */
package unnamed;

import java.util.TimerTask;

import fendelor.license.payment.DlgFormWaitForLicense;

public class WaitTimerTask extends TimerTask {
	final DlgFormWaitForLicense license;
	int tickCount = 0;
	
	public WaitTimerTask( DlgFormWaitForLicense dlg){
		super();
		this.license = dlg;
	}
	
	public void run() {
		if (this.tickCount == 0){
			GuiMaster.postRunnable( this);
		} else {
			license.notifyListener( 2, license.result);
		}
		tickCount++;
	}
}
