/*
 * Handles the commands of the activation dialog: on Next, the chosen option either requests the
 * tour license or restores the earlier screen and runs the waiting task; any other command only
 * restores that screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

final class ActivationDialogListener implements CommandListener {
	final BackgroundTask owner;
	
	ActivationDialogListener(BackgroundTask owner) {
		this.owner = owner;
		// Captured when the listener is built, so it must be created before the dialog is shown,
		// as showActivationDialog does.
		previous = GuiMaster.getDisplay().getCurrent();
	}
			
	ScreenItem previous;
	public void commandAction(Segment cmd,ScreenItem s) {
		if(cmd == Dialogs.btnNext) {
			Form form = (Form)s;
			int n = form.g();
			int selAct = 0;
			for(int i=0;i<n;i++) {
				Item act = form.a(i);
				if(act instanceof ChoiceGroup)
					selAct = ((ChoiceGroup)act).c();
			}
			if(selAct == 1) {
				s.removeCommand(Dialogs.btnNext);
				LicenseManager.getInstance().requestLicense(LicenseManager.tourLicense);
			} else {
				GuiMaster.getDisplay().setCurrent(previous);
				TaskExecutor.execute(owner);
			}
		} else
			GuiMaster.getDisplay().setCurrent(previous);
	}
}
