/*
 * Forces the three license checkboxes back to whether each license is actually held, so a user's
 * click is undone; indexes 0 to 2 follow the append order in showLicenseDialog.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

 class LicenseChoiceApplier implements ItemStateListener{

	final LicenseManager owner;

	LicenseChoiceApplier(LicenseManager owner){
		this.owner = owner;
	}
	@Override
	public void onItemStateChanged(Item i) {
		if (i instanceof ChoiceGroup) {
			ChoiceGroup choice = (ChoiceGroup) i;
			choice.setSelectedIndex(0, owner.hasFullLicense());
			choice.setSelectedIndex(1, owner.hasTourLicense());
			choice.setSelectedIndex(2, owner.hasMap3dLicense());
		}
	}
}
