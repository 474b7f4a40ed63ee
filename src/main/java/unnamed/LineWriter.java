/*
 * Writes its text, followed by a newline and encoded with the platform default charset, as the
 * whole output of its file task.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class LineWriter extends FileTask {
	final String text;

	LineWriter(String path, int mode, String text) {
		super(path, mode);
		this.text = text;
	}

	@Override
	protected void process(InputStream in, OutputStream out, Object arg)
			throws IOException {
		out.write((text + "\n").getBytes());
	}
}
