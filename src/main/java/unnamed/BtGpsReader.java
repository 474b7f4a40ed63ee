/*
 * Opens a stream connection to a URL and holds its input stream for reading. Opening happens in
 * the constructor or through accept, and both go through open. close releases the input, output
 * and connection, swallowing each failure, and clears the fields so the reader can be opened
 * again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class BtGpsReader implements GpsReader {

	String url;

	/* Objects of connection used */
	StreamConnection connection = null;
	InputStream inputStream = null;
	OutputStream outputStream = null;

	public BtGpsReader() {
	}

	public BtGpsReader(String url) throws IOException {
		open(url);
	}

	private void open(String url2) throws IOException {
		url = url2;
		connection = null;
		try {
			connection = (StreamConnection) ConnectionFactory
					.openConnection(url);
		} catch (Exception e) {
			AppLog.logErrorWithCause(
					"BtGpsReader- open failed! Url:\"" + url + "\"", e);
			// The failure is logged and rethrown, and connection stays null.
			throw e;
		}
		try {
			inputStream = connection.openInputStream();
		} catch (Exception e) {
			AppLog.logErrorWithCause("BtGpsReader- openInputStream() failed! ("
					+ url + ")", e);
			// The opened connection is closed before rethrowing, so a failed stream open does not
			// leave it open.
			if (connection != null) {
				connection.close();
			}
			throw e;
		}
	}

	public void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception e) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
		}
		// Fields are cleared only after every close attempt, so one failing close does not skip
		// the others.
		outputStream = null;
		inputStream = null;
		connection = null;
		AppHolder.noop();
	}

	public String readLine() {
		return null;
	}

	public boolean isOpen() {
		return false;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	/* Returns URL which is represented by this IO. */
	public String toString() {
		// Null until open has been called.
		return url;
	}

	public void accept(String url) throws IOException {
		open(url);
	}

}
