/*
 * Writes the bytes of a given input stream to a file through the FileTask write path, with the
 * mode chosen by the creator.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class StreamCopyTask extends FileTask {
	final InputStream source;
	final CopyTask owner;

	StreamCopyTask(CopyTask owner, String path, int mode, InputStream input) {
		super(path, mode);
		this.owner = owner;
		this.source = input;
	}

	@Override
	protected void process(InputStream input, OutputStream output, Object data) {
		int length;
		byte[] buffer;
		buffer = new byte[2048];
		while (true) {
			try {
				length = source.read(buffer);
				if (length <= 0) {
					if (length == -1) {
						break;
					}
				} else {
					output.write(buffer, 0, length);
				}
			} catch (Throwable undeclared) {
				throw sneakyThrow(undeclared);
			}
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
