package unnamed;

import javax.microedition.lcdui.TextField;

 class LicenseInputDialogListener implements CommandListener{


	ScreenItem currentScreen;
	final LicenseManager owner;
	final TextField field;
	LicenseInputDialogListener(LicenseManager owner,TextField field){
		this.owner = owner;
		this.field = field;
		this.currentScreen = App2.getInstance().getCurrentScreen();
	}
	@Override
	public void onDialogAction(Segment action, ScreenItem screen) {
		if (action == Dialogs.btnNext) {
			String value = field.getString();
			System.out.println("Choosen!: "+value);
			if(value.length()>0)
				LicenseManager.getInstance().requestLicenseForGroup(value);
			App2.getInstance().restoreScreen(currentScreen);
		}
		else {
			App2.getInstance().restoreScreen(currentScreen);
		}
	}
}
