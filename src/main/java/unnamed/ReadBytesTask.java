/*
 * Reads a whole file into a byte array placed in the caller's one-slot array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class ReadBytesTask extends FileTask {
	final byte[][] result;

	ReadBytesTask(String path, byte[][] result) {
		super(path);
		this.result = result;
	}

	@Override
	protected void process(InputStream input, OutputStream output, Object data) {
		DataInputStream dataStream;
		try {
			dataStream = new DataInputStream(input);
			// The array length is the connection's file size, so without a connection it is 0 and
			// nothing is read.
			this.result[0] = new byte[(int) getSize()];
			// readFully fails if the stream ends before the array is full.
			dataStream.readFully(this.result[0]);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
