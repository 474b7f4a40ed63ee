/*
 * Writes the byte array given at construction as the whole output of its file task, with no input
 * read, and keeps the loader reference alongside.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ByteArrayWriter extends FileTask {
	final MapLoader loader;

	final byte[] bdata;

	ByteArrayWriter(MapLoader loader, String path, int mode, byte[] bdata) {
		super(path, mode);
		this.loader = loader;
		this.bdata = bdata;
	}

	@Override
	protected void process(InputStream in, OutputStream out, Object arg) throws IOException {
		out.write(bdata);
	}
}
