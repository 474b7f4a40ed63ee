package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TCP connection. a() to d() are the short names some callers use.
 */
public interface SocketConnection extends StreamConnection {
	String getLocalAddress() throws IOException;

	/**
	 * The defaults only forward, so an implementation supplies the long-named methods and gets a()
	 * to d() with them.
	 */
	default OutputStream a() throws IOException {
		return openOutputStream();
	}

	default InputStream b() throws IOException {
		return openInputStream();
	}

	default DataInputStream c() throws IOException {
		return openDataInputStream();
	}

	default void d() throws IOException {
		close();
	}
}
