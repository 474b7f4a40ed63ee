package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port connection; a() and b() are the short names its caller uses.
 */
public interface CommConnection extends StreamConnection {
	/**
	 * a() and b() only forward to the stream openers.
	 */
	default OutputStream a() throws IOException {
		return openOutputStream();
	}

	default InputStream b() throws IOException {
		return openInputStream();
	}
}
