package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Loads a settings profile: each "key=value" line of the file sets a known setting whose options
 * allow the value. Lines for unknown settings are skipped.
 */
class PropertiesSectionWriter extends FileTask {

	PropertiesSectionWriter(String path, int mode) {
		super(path, mode);
	}

	/**
	 * Reads the file at once; a failure is thrown to the caller.
	 */
	@Override
	public void execute() {
		execute2();
	}

	@Override
	protected void process(InputStream in, OutputStream out, Object obj) {
		PropertyTable profile = new OrderedPropertyTable();
		profile.load(in);
		Settings2 settings = Settings2.getInstance();
		Enumeration keys = profile.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) profile.get(key);
			SettingDefinition definition = settings.getSettingItem(key);
			// An unregistered key has no definition and is skipped. A value the options refuse
			// leaves the stored value as it was.
			if (definition != null && definition.isValid(value)) {
				// This notifies the setting's listener when the value changes.
				settings.set(key, value);
			}
		}
	}
}
