package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.microedition.io.file.FileConnection;

/**
 * Stream helpers of the FTP server: quiet closes (null is allowed) and unique file names.
 */
class IoUtil {
	static void closeInput(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	static void closeOutput(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	static void closeWriter(Writer writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A new, created file: fc's own when it does not exist yet, else its name with the first free
	 * number before the extension ("ftp.dat", "ftp1.dat", "ftp2.dat", ...). fc is closed when
	 * another connection is returned.
	 */
	static FileConnection makeUnique(FileConnection fc) {
		if (!fc.m()) {
			fc.k();
			return fc;
		}
		String url = fc.r();
		fc.d();
		// A dot before the last '/' belongs to a folder name, and a missing dot gives -1; both put
		// the number at the end ("a.b/ftp" gives "a.b/ftp1").
		int dot = url.lastIndexOf('.');
		if (dot <= url.lastIndexOf('/')) {
			dot = url.length();
		}
		// No upper bound; the loop ends only at the first free number.
		for (int i = 1;; i++) {
			FileConnection next = new FileConnection(url.substring(0, dot) + i + url.substring(dot), false);
			if (!next.m()) {
				next.k();
				return next;
			}
			next.d();
		}
	}
}
