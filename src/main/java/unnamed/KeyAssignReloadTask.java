/*
 * Background action that creates the config directory and then writes the key table to
 * properties.ini through SaveKeysTask.
 */
package unnamed;

class KeyAssignReloadTask extends Action {

	final KeyAssign owner;
	
	KeyAssignReloadTask(KeyAssign owner, String title) {
		super(title);
		this.owner = owner;
	}
				
	public void execute() throws java.io.IOException, LocalizedException {
		AppStorage.createDirectory(KeyAssign.getConfigDir()+"/",true);
		String dir = KeyAssign.getConfigDir()+"/properties.ini";
		new SaveKeysTask(this,dir,3).execute2();
	}
}
