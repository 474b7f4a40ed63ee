/*
 * Writes the byte content of a map entry as the whole output of its file task; the entry's data
 * must be non-null when the task runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class EntryWriter extends FileTask {
	final MapLoader loader;

	final MapEntry entry;

	EntryWriter(MapLoader loader, String path, int mode, MapEntry entry) {
		super(path, mode);
		this.loader = loader;
		this.entry = entry;
	}

	@Override
	protected void process(InputStream in, OutputStream out, Object arg) throws IOException {
		out.write(entry.data);
	}
}
