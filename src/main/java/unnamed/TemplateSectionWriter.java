package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

/**
 * Saves a settings profile: every setting the viewer shows (any group bit) that has a value,
 * as "key=value" lines in the order the settings were registered.
 */
class TemplateSectionWriter extends FileTask {

	TemplateSectionWriter(String path, int mode, int flags) {
		super(path, mode, flags);
	}

	/**
	 * Writes the file at once; a failure is thrown to the caller.
	 */
	@Override
	public void execute() {
		execute2();
	}

	@Override
	protected void process(InputStream in, OutputStream out, Object obj) throws IOException {
		Settings2 settings = Settings2.getInstance();
		OrderedPropertyTable profile = new OrderedPropertyTable();
		// -1 sets every group bit, so settings of every group are listed, in their registration
		// order.
		Enumeration keys = settings.getKeys(-1);
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = settings.get(key);
			// A setting without a value is left out, so it is not written as an empty "key=" line.
			if (value != null) {
				profile.put(key, value);
			}
		}
		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		profile.storeToWriter(writer);
		// The writer is flushed, not closed; closing the stream is left to the caller.
		writer.flush();
	}
}
