/*
 * When the settings contain the key given as licenseId, sets it to "false", releases the licenses
 * through LicenseManager and tells the user; otherwise nothing happens.
 */
package unnamed;

class DeleteLicenseTask extends Action{

	final ReleaseErrorHandler owner;

	DeleteLicenseTask(ReleaseErrorHandler owner,String msg,String licence) {
		super(msg);
		this.owner = owner;
		this.licenseId =licence;
	}
	final String licenseId;

	@Override
	public void execute() {
		if(Settings2.getInstance().contains(licenseId)) {
			Settings2.getInstance().set(licenseId,"false");
			LicenseManager.getInstance().releaseLicense();
			Dialogs.showAlert("Lizenz","Lizenzen wurden gelöscht.");
		}
	}
}
