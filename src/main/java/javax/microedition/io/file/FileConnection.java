package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import unnamed.Loadable;
import unnamed.RandomAccessInput;

/**
 * A file or directory named by a file URL (JSR-75), over java.io.File. file:///path,
 * file://localhost/path and file://path all name /path. Names and URLs of directories end with
 * '/'. After close() only getName, getPath and getURL still answer. I/O failures leave as
 * IOException, declared only by b() as its callers expect.
 *
 * The one-letter methods are the short names many callers use: a() openInputStream, a(long)
 * openOutputStream(long), a(boolean) setHidden, b() openDataInputStream, b(String) rename, c()
 * openOutputStream, d() close, f() totalSize, g() fileSize, h() canRead, i() isHidden, j() list,
 * k() create, l() mkdir, m() exists, n() isDirectory, o() delete, p() getName, q() getPath, r()
 * getURL, s() lastModified.
 */
public class FileConnection implements Loadable {
	private File file;
	private final boolean directoryUrl;
	private final boolean randomAccess;
	private boolean closed;

	/**
	 * With randomAccess, openDataInputStream gives a seekable stream whose mark and reset reach
	 * the whole file.
	 */
	public FileConnection(String url, boolean randomAccess) {
		this.file = toFile(url);
		// Taken from the raw URL, so a name can still end in '/' for a directory that does not
		// exist yet.
		this.directoryUrl = url.endsWith("/");
		this.randomAccess = randomAccess;
	}

	private static File toFile(String url) {
		// The path is everything after the first ':'. A URL with no ':' is taken whole, since -1 +
		// 1 = 0.
		String path = url.substring(url.indexOf(':') + 1);
		if (path.startsWith("//localhost/")) {
			path = path.substring("//localhost".length());
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return new File("/" + path);
	}

	/**
	 * Every operation except getName, getPath and getURL comes through here, so those others fail
	 * after close().
	 */
	private File file() {
		if (closed) {
			throw new IllegalStateException("Connection closed");
		}
		return file;
	}

	public InputStream openInputStream() {
		try {
			return new FileInputStream(file());
		} catch (IOException e) {
			// The IOException leaves undeclared through rethrow.
			throw rethrow(e);
		}
	}

	public DataInputStream openDataInputStream() {
		return new DataInputStream(openInputStream());
	}

	/**
	 * The stream starts at the beginning of the file and overwrites it without shortening it.
	 */
	public OutputStream openOutputStream() {
		// At offset 0, bytes past the last one written stay in the file, because nothing truncates
		// it.
		return openOutputStream(0);
	}

	/**
	 * The stream starts at offset; at fileSize() it appends. The file must exist.
	 */
	public OutputStream openOutputStream(long offset) {
		// Checked first because RandomAccessFile in "rw" mode would create a missing file.
		if (!file().isFile()) {
			throw rethrow(new IOException("No such file: " + getURL()));
		}
		try {
			// An offset past the end is allowed. Closing the returned stream closes the channel.
			return Channels.newOutputStream(new RandomAccessFile(file, "rw").getChannel().position(offset));
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	public DataOutputStream openDataOutputStream() {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Streams opened before stay usable.
	 */
	@Override
	public void close() {
		// Only sets the flag; no handle is held here to release.
		closed = true;
	}

	public long fileSize() {
		return file().length();
	}

	public boolean canRead() {
		return file().canRead();
	}

	public Enumeration list() {
		return list("*", false);
	}

	/**
	 * The names in this directory that match filter, in which '*' stands for any text; hidden
	 * entries (a leading '.') only with includeHidden.
	 */
	public Enumeration list(String filter, boolean includeHidden) {
		// listFiles gives null for a non-directory or on an I/O error.
		File[] files = file().listFiles();
		if (files == null) {
			throw rethrow(new IOException("Not a directory: " + getURL()));
		}
		// Every character but '*' matches literally, ignoring case. For example "*.txt" becomes
		// \Q\E.*\Q.txt\E, which matches "A.TXT".
		Pattern pattern = Pattern.compile("\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE);
		Vector names = new Vector();
		for (File f : files) {
			// File.isHidden is checked per entry here; hidden entries are left out unless
			// includeHidden.
			if ((includeHidden || !f.isHidden()) && pattern.matcher(f.getName()).matches()) {
				// Directory names get a trailing '/', as getName gives them.
				names.addElement(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		return names.elements();
	}

	public void create() {
		try {
			// createNewFile returns false when the file exists already, and that is reported as a
			// failure.
			if (!file().createNewFile()) {
				throw new IOException("Cannot create " + getURL());
			}
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	public void mkdir() {
		// Fails too when the directory exists or its parent is missing.
		if (!file().mkdir()) {
			throw rethrow(new IOException("Cannot create directory " + getURL()));
		}
	}

	public boolean exists() {
		return file().exists();
	}

	public boolean isDirectory() {
		return file().isDirectory();
	}

	/**
	 * A directory must be empty.
	 */
	public void delete() {
		if (!file().delete()) {
			throw rethrow(new IOException("Cannot delete " + getURL()));
		}
	}

	/**
	 * newName is a name in the same directory, or a file URL to move to; the connection then names
	 * the new file.
	 */
	public void rename(String newName) {
		// A file URL moves the file anywhere. A plain name stays in the same directory, with a
		// trailing '/' dropped.
		File target = newName.startsWith("file:") ? toFile(newName)
				: new File(file().getParentFile(), newName.endsWith("/") ? newName.substring(0, newName.length() - 1) : newName);
		if (!file().renameTo(target)) {
			throw rethrow(new IOException("Cannot rename " + getURL() + " to " + newName));
		}
		// The connection follows the file only after the rename succeeded.
		file = target;
	}

	public String getName() {
		String name = file.getName();
		return name.length() > 0 && (file.isDirectory() || directoryUrl && !file.exists()) ? name + "/" : name;
	}

	/**
	 * The directory that holds the file, as /dir/.../ ("/" for the top).
	 */
	public String getPath() {
		String parent = file.getParent();
		// For example /a/b.txt gives "/a/". A parent that already ends in '/' is kept as it is.
		return parent == null ? "/" : parent.endsWith("/") ? parent : parent + "/";
	}

	public String getURL() {
		return "file://" + getPath() + getName();
	}

	public InputStream a() {
		return openInputStream();
	}

	public OutputStream a(long offset) {
		return openOutputStream(offset);
	}

	/**
	 * setHidden. A name is hidden on Android by a leading '.', which this cannot give; a hidden
	 * directory gets a .nomedia file, which keeps it out of the media index.
	 */
	public void a(boolean hidden) {
		// file() runs first, so a closed connection throws even for a non-directory.
		File marker = new File(file(), ".nomedia");
		if (!file.isDirectory()) {
			return;
		}
		if (hidden) {
			try {
				// A false result (the marker is there already) is ignored, so hiding twice is
				// harmless.
				marker.createNewFile();
			} catch (IOException e) {
				throw rethrow(e);
			}
		} else {
			// The result is ignored, so unhiding a directory without a marker does nothing.
			marker.delete();
		}
	}

	/**
	 * openDataInputStream; a random access connection gives a seekable RandomAccessInput, which
	 * is a DataInput too.
	 */
	public InputStream b() throws IOException {
		// Unlike the other openers, this lets the checked exception out in the declared way.
		// Read-only mode never creates the file.
		return randomAccess ? new RandomAccessInput(new RandomAccessFile(file(), "r")) : openDataInputStream();
	}

	public void b(String newName) {
		rename(newName);
	}

	public OutputStream c() {
		return openOutputStream();
	}

	public void d() {
		close();
	}

	/**
	 * totalSize: the bytes of the file system that holds this file.
	 */
	public long f() {
		// File.getTotalSpace gives 0 when the path names no partition.
		return file().getTotalSpace();
	}

	public long g() {
		return fileSize();
	}

	public boolean h() {
		return canRead();
	}

	/**
	 * isHidden: the name starts with '.'.
	 */
	public boolean i() {
		return file().isHidden();
	}

	public Enumeration j() {
		return list();
	}

	public void k() {
		create();
	}

	public void l() {
		mkdir();
	}

	public boolean m() {
		return exists();
	}

	public boolean n() {
		return isDirectory();
	}

	public void o() {
		delete();
	}

	public String p() {
		return getName();
	}

	public String q() {
		return getPath();
	}

	public String r() {
		return getURL();
	}

	/**
	 * lastModified, in ms since 1970; 0 when unknown.
	 */
	public long s() {
		return file().lastModified();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Callers infer T as RuntimeException, so a checked exception passes undeclared. The
		// return type lets them write "throw rethrow(e)", yet this never returns.
		throw (T) thrown;
	}
}
