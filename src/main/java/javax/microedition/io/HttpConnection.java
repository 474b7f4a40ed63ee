/*
 * Declares an HTTP request and its reply as a StreamConnection with method, header, status and
 * length calls. Each default one-letter method only forwards to one of those calls or to a stream
 * method, so an implementer supplies only the long forms.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP request and its reply. a() to f() are the short names some callers use.
 */
public interface HttpConnection extends StreamConnection {
	String GET = "GET";
	String POST = "POST";
	/**
	 * The status code of a successful reply, to compare with getResponseCode().
	 */
	int HTTP_OK = 200;

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String name, String value) throws IOException;

	int getResponseCode() throws IOException;

	long getLength();

	default void a(String method) throws IOException {
		setRequestMethod(method);
	}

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

	default long e() {
		return getLength();
	}

	default int f() throws IOException {
		return getResponseCode();
	}
}
