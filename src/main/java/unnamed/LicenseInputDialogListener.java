/*
 * Handles the license entry dialog: Next sends a group license request for non-empty input, and
 * every command returns to the screen that was current when the listener was built.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

 class LicenseInputDialogListener implements CommandListener{


	ScreenItem currentScreen;
	final LicenseManager owner;
	final TextField field;
	LicenseInputDialogListener(LicenseManager owner,TextField field){
		this.owner = owner;
		this.field = field;
		this.currentScreen = GuiMaster.getDisplay().getCurrent();
	}
	@Override
	public void commandAction(Segment action, ScreenItem screen) {
		if (action == Dialogs.btnNext) {
			String value = field.getString();
			System.out.println("Choosen!: "+value);
			if(value.length()>0)
				LicenseManager.getInstance().requestLicenseForGroup(value);
			GuiMaster.getDisplay().setCurrent(currentScreen);
		}
		else {
			GuiMaster.getDisplay().setCurrent(currentScreen);
		}
	}
}
