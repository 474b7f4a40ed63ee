/*
 * Base for plugins: the constructor registers an on/off setting ext.<name> and calls start when it
 * is true; a failing start is logged and the setting is switched off.
 */
package unnamed;

public class Plugin {
	public Plugin(String name,boolean defaultValue) {
		String key = "ext."+name;
		try {
			Settings2.getInstance().register(key,defaultValue?"true":"false", new SettingDefinition(128,2,10,key,"Plugin ein- ausschalten"));
			if(Settings2.getInstance().get(key).equals("true")) {
				start();
			}
		} catch(Exception e) {
			AppLog.logFailure("Fehler beim Initialisieren des Plugins \""+name+"\"\nPlugin wurde deaktiviert!",e);
			try {
				Settings2.getInstance().set(key,"false");
			} catch(Exception e2) { }
		}
	}
	public void start() throws LocalizedException {
	}
}
