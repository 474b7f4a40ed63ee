package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.Loadable;

/**
 * A connection with an input and an output stream.
 */
public interface StreamConnection extends Loadable {
	/**
	 * Implementations supply these three; the short names in the subinterfaces forward to them.
	 */
	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;
}
