package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to its end into an output stream (an FTP transfer). A read or write
 * error ends the copy and is told by hasFailed(); neither stream is closed.
 */
public class StreamCopier {
	private final InputStream in;
	private final OutputStream out;
	private boolean failed;

	public StreamCopier(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void copy() {
		byte[] buffer = new byte[4096];
		try {
			int length;
			// read blocks until data arrives; -1 marks the end of the input.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (IOException e) {
			// The copy stops at the first error. Bytes written before it stay in out, and failed
			// is never reset.
			failed = true;
		}
	}

	public boolean hasFailed() {
		return failed;
	}
}
