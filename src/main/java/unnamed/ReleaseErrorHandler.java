/*
 * Treats each message as a settings key and runs a DeleteLicenseTask for it.
 */
package unnamed;

final class ReleaseErrorHandler implements TextListener{
	@Override
	public void onMessage(String s) {
		new DeleteLicenseTask(this,"0147 Lizenz freigeben fehlgeschlagen!",s).run();
	}

}
