/*
 * Wraps a single file access in a task and adds static helpers for existence checks, deletion,
 * directory creation, copying, renaming and listing. execute2 opens a FileConnection, or falls
 * back to a pack archive or bundled resource, picks streams from the mode, calls the subclass hook
 * process, and then closes everything. The subclasses ReadBytesTask, CopyTask, StreamCopyTask and
 * TailReader each read or write through that hook. Existence results are kept in a shared
 * two-generation cache of lowercased paths. Writes, deletes, makeDir and rename update that cache
 * or clear it. The delete and copy helpers share a static progress counter and report through a
 * StatusText.
 */
package unnamed;

import java.util.StringTokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public abstract class FileTask implements Task2 {

	// Flags

	private static final int FLAG_CONTINUE_IF_NOT_EXIST = 1;
	/**
	 * Progress counter shared by deleteRecursive and copyRecursive; deleteAll and copy reset it to
	 * 0.
	 */
	private static int processedCount;
	
	// Cache file exists
	public static Hashtable primaryCache = new Hashtable(301);
	/**
	 * The two tables map lowercased paths to Boolean existence flags. exists looks in primaryCache
	 * first, so its entry wins over one for the same key in secondaryCache.
	 */
	public static Hashtable secondaryCache = new Hashtable(301);
	/**
	 * Counts puts made through cacheResult since the last rollover, not distinct keys.
	 */
	public static int cacheCount = 0;
	
	/**
	 * Shared read buffer for copyRecursive; it only exists while copy runs and is set back to null
	 * in copy's finally block.
	 */
	private static byte[] copyBuffer;

	/**
	 * Comparators for listSorted that compare entries by toString.
	 */
	public static ItemComparator ascendingOrder = new AscendingComparator();
	public static ItemComparator descendingOrder = new DescendingComparator();

	private static final String WRONG_OPEN_ERROR = "0021 Konnte Datei nicht öffnen! \"@\"";
	public String path;
	/**
	 * Bit set; only FLAG_CONTINUE_IF_NOT_EXIST is tested, in open.
	 */
	public int flags;
	/**
	 * Selects the branch in execute2; only 1, 3, 259, 515 and 1027 open a stream.
	 */
	public int mode;
	public Object data;
	FileConnection connection;

	/**
	 * Defaults to mode 1, which reads the file.
	 */
	public FileTask(String path) {
		this(path, 1);
	}

	public FileTask(String path, int mode) {
		this(path, mode, null);
	}
	
	/**
	 * Delegates with null data and then sets the flags.
	 */
	public FileTask(String path, int mode, int flags)
	{
		this(path,mode,null);
		this.flags = flags;
	}

	
	public FileTask(String  path, int mode, Object data) {
		this.path = path;
		this.mode = mode;
		this.data = data;
	}

	/**
	 * Unlike execute2, this logs every failure and swallows it, so a caller running the task sees
	 * no exception.
	 */
	@Override
	public void run() {
		try {
			execute2();
		} catch (Throwable e) {
			AppLog.logError("FILE_IO Error " + e + " " + this.path);
		}
	}

	@Override
	public void execute() {
	}

	/**
	 * The order is fixed: open the connection, choose streams by mode, call process, cache the
	 * existence result, close the input, flush and close the output, delete the file for mode
	 * 1027, then close the connection. A checked exception from any step is rethrown unchanged,
	 * without a declaration.
	 */
	public void execute2() {
		try {
			InputStream input = null;
			OutputStream output = null;

			try {
				// A path containing ".pk" anywhere is read from the pack archive rather than
				// through a connection.
				boolean fromPacker = path.indexOf(".pk") != -1;

				// Mode 3 always gets a connection. Other modes get one only for paths that are
				// neither "res:" resources nor pack entries. Without a connection, the write
				// branches leave output null.
				if ((mode == 3)
						|| (!path.startsWith("res:") && !fromPacker)) {
					// The low byte is passed as the open mode; for example 1027 & 0xFF, 259 & 0xFF
					// and 515 & 0xFF are each 3.
					connection = (FileConnection) ConnectionFactory.openConnection(path, mode & 0xFF);
				}

				switch (mode) {
				case 3:
					// write, an existing file is replaced
					if (connection != null) {
						// The existing file is deleted before create. A failed delete is only
						// printed, and create then runs anyway.
						if (exists(path, connection)) {
							try {
								connection.delete();
							} catch (Exception e2) {
								System.out.println("Delete failed? " + e2);
							}
						}
						connection.create();
						output = connection.c();
					}
					break;
				case 1:
				case 1027:
					// 1027 reads and deletes the file afterwards
					input = open(fromPacker);

					break;
				case 259:
					// write only if the file does not exist yet
					if (connection != null) {
						if (!exists(path, connection)) {
							connection.create();
							output = connection.c();
							
						} else {
							// Returning skips process and caching, but the finally blocks still
							// run.
							connection.close();
							return;
						}
					}
					break;
				// Creates a missing file; otherwise it opens the output at the current file size,
				// so new bytes are appended.
				case 515:
					if (connection != null) {
						if (!exists(path, connection)) {
							connection.create();
							output = connection.c();
						} else {
							
							// Open output stream in append mode.
							// For this we have to get the current file size.
							output = connection.openOutputStream(connection.fileSize());
							
						}
					}
					break;
				}

				// Streams that this mode did not open reach process as null.
				process(input, output, data);
				// Records that the file exists only when a stream was opened, and not for mode 1027,
				// which deletes it in the finally block below.
				if (mode != 1027 && (input != null || output != null)) {
					cacheResult(path.toLowerCase(), true);
				}
				
			} catch (Exception e2) {
				e2.printStackTrace();
				throw e2;
			} finally {
				try {
					if (input != null) {
						input.close();
					}

					if (output != null) {
						output.flush();
						output.close();
					}
				} catch (Exception e2) {
					throw e2;
				} finally {
					if (connection != null) {
						
						// The delete comes after the streams are closed and before the connection
						// closes, and the cache is then marked missing.
						if (mode == 1027) {
							connection.delete();
							cacheResult(path.toLowerCase(), false);
						}
						
						connection.close();
					}
				}
			}
		} catch (Throwable undeclared) {
			// Lets checked exceptions pass through this undeclared method unchanged.
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Returns 0 when no connection was opened, such as for "res:" and pack reads, or for modes
	 * that do not open one.
	 */
	public long getSize() {
		return (connection == null) ? 0 : connection.fileSize();
	}

	/**
	 * Picks the source by the connection state. Without a connection, it reads from the pack
	 * archive or a bundled resource. With one, a missing file either fails or, under
	 * FLAG_CONTINUE_IF_NOT_EXIST, yields null.
	 */
	private InputStream open(boolean fromArchive) {
		
		InputStream input = null;
		try {
			if (connection == null) {
				if (fromArchive) {
					input = PackArchive.open(path, null, 10);
					// The cast holds because the fromArchive branch assigns only the result of
					// PackArchive.open.
					if (((PackEntryStream) input).hasNoStream()) {
						throw new IOException("File not found \"" + path + "\"!");
					}
				} else {
					// Only the last path segment is kept; for example "res:/img/a.png" becomes
					// "/res/raw/a.png".
					int index = path.lastIndexOf('/');
					input = getClass().getResourceAsStream(
							"/res/raw/" + path.substring(index + 1));
				}

				if (input == null) {
					throw new IllegalArgumentException(StringUtil.format(WRONG_OPEN_ERROR,
							new String[] { path }));
				}
			} else if (!exists(path, connection)) {
				// With the flag set, input stays null and execute2 still calls process.
				if ((flags & FLAG_CONTINUE_IF_NOT_EXIST) == 0) {
					throw new IllegalArgumentException(StringUtil.format(
							WRONG_OPEN_ERROR, new String[] { path }));
				}
			} else {
				input = connection.a();
			}
			return input;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Receives the streams chosen by execute2 for the mode; either may be null. Implementations
	 * must not close them, because execute2 does.
	 */
	protected abstract void process(InputStream input, OutputStream output,
			Object data) throws IOException;

	/**
	 * Opens and closes its own connection when the answer is not cached.
	 */
	public static boolean exists(String fileOrDirectoryPath) {
		return exists(fileOrDirectoryPath,null);
	}
	
	/**
	 * Check's if a File or Directory exists
	 */
	public static boolean exists(String fileOrDirectoryPath, FileConnection con) 
	{
		boolean exists=false;
		// The cache key is lowercased, but the connection is opened with the path as given.
		String tmpPath = fileOrDirectoryPath.toLowerCase();
		
		// wir habe die Pfad im Cache
		Object e = primaryCache.get(tmpPath);
		if(e == null )
		{
			e = secondaryCache.get(tmpPath);
		}
		
		if(e == null) // nicht im Cache, Neu auslesen
		{
			// A connection passed in by the caller is used but never closed here.
			boolean newC = (con == null);
			try 
			{
				if(newC)
				con = (FileConnection)ConnectionFactory.openConnection(fileOrDirectoryPath);
				exists = con.exists();
			} 
			catch (Exception fe) 
			{
				// Any failure leaves exists false, and that false is cached like a real answer.
				AppLog.writeLine("exists " + fe);
			}
			finally
			{
				try {
					if(con != null && newC)
					con.close();
				} catch (Exception fe2){
					
				}
			}
				
			cacheResult(tmpPath, exists);
		}
		else // im Cache gefunden
		{
			  exists = ((Boolean)e).booleanValue();
		}
		 
		 return exists;
	}

	/**
	 * add the Result to Cache
	 */
	private static void cacheResult(String entry, boolean val) {
		
		// wir sind unter dem Grenzwert, also legen wir auf erster Ebene ab
	    if(cacheCount < 300)
	    {
	    	// The first 300 puts go to primaryCache and the next 300 to secondaryCache. On the
	    	// 601st put, secondaryCache becomes primaryCache, a new empty secondaryCache replaces
	    	// it, the count restarts at 0 and the entry lands in primaryCache, while the entries
	    	// of the old primaryCache are dropped.
	    	cacheCount++;
	    	
	    	if(val)
	    	 primaryCache.put(entry, Boolean.TRUE);
	    	else
	    	 primaryCache.put(entry, Boolean.FALSE);
	    }
	    else if (cacheCount < 600) // wir sind über dem ersten Grenzwert damit auf 2.
	    {
	    	cacheCount++;
	    	
	    	if(val)
	    		secondaryCache.put(entry, Boolean.TRUE);
	    	else
	    	    secondaryCache.put(entry,  Boolean.FALSE);	    	
	    }
	    else  // auf jeden Fall hinten augelaufen
	    {
	    	// wir schieben unsere primere Ebene zurück und machen einen 
	    	// Neuen Cache
	    	cacheCount = 0;
	    	primaryCache = secondaryCache;
	    	secondaryCache = new Hashtable(301);
	    	
			if(val)
		    	 primaryCache.put(entry, Boolean.TRUE);
		    	else
		    	 primaryCache.put(entry, Boolean.FALSE);	    	
	    }
	}
	
	/**
	 * Any failure from the check or the delete is swallowed.
	 */
	public static void deleteIfExists(String path) {
		try {
			if (exists(path)) {
				FileTask.delete(path);
			}
		} catch (Exception e) {
		}
	}

	public static void delete(String path) {
		deletePath(path, false);
	}
	/**
	 * cacheCount is left unchanged.
	 */
	public static void clearCache()
	{
		primaryCache.clear();
		secondaryCache.clear();
	}

	/**
	 * Adds each entry listed directly under the directory, prefixed with
	 * StringUtil.directoryPart(name). Nothing is added when the directory is missing, and the
	 * connection is closed either way.
	 */
	public static void listRecursive(String name, PointList list)
			throws IOException {
		FileConnection connection = (FileConnection) ConnectionFactory.openConnection(name);
		try {
			if (connection.exists()) {
				Enumeration enumeration = connection.list("*", true);
				if (enumeration != null) {
					while (enumeration.hasMoreElements()) {
						list.add(StringUtil.directoryPart(name)
								+ (String) enumeration.nextElement());
					}
				}
			}
		} finally {
			connection.close();
		}
	}

	/**
	 * Deletes each path with everything below it, optionally behind a progress alert. The screen
	 * shown before the alert is restored afterwards, even on early return or failure.
	 */
	public static void deleteAll(String[] paths, boolean showProgress) {
		ScreenItem screen = null;

		if (showProgress) {
			screen = GuiMaster.getDisplay().getCurrent();
		}
		try {
			if ((paths == null) || (paths.length == 0)) {
				return;
			}

			StatusText statusText = new StatusText();
			if (showProgress) {
				Dialogs.showProgressAlert("Dateien", "Dateien löschen",
						statusText);
			}
			// Both caches are emptied because deletion invalidates any cached existence.
			processedCount = 0;
			cacheCount = 0;
			primaryCache.clear();
			secondaryCache.clear();
			
			for (int n = 0; n < paths.length; n++) {
				// Null entries and paths of length 0 or 1 are skipped.
				if ((paths[n] != null) && (paths[n].length() > 1)) {
					deleteRecursive(paths[n], true, statusText);
				}
			}
		} finally {
			if (screen != null) {
				GuiMaster.getDisplay().setCurrent(screen);
			}
		}
	}

	public static void deletePath(String path, boolean showProgress) {
		deleteAll(new String[] { path }, showProgress);
	}

	/**
	 * Recurses on the parent first, so directories are created from the top down. Recursion stops
	 * once the path is null, has no ':', or its directory part exists; parentPath returns "" when
	 * no '/' remains, and "" contains no ':'.
	 */
	public static void makeParentDirs(String path) {
		if ((path != null) && (path.indexOf(':') != -1)
				&& !exists(StringUtil.directoryPart(path))) {
			makeParentDirs(parentPath(path));
			makeDir(StringUtil.directoryPart(path));
		}
	}

	/**
	 * Only the top-level call demands that the path exists; children are deleted with mustExist
	 * false.
	 */
	private static void deleteRecursive(String url, boolean mustExist,
			StatusText statusText) {
		FileConnection connection = null;
		try {
			try {
				connection = (FileConnection) ConnectionFactory.openConnection(url,
						3);
				if (mustExist && !connection.exists()) {
					throw new LocalizedException("0049 File Not found: \"@\"!", url);
				}
				// A directory's contents are deleted depth-first before the directory itself, so
				// it is empty when its own delete runs.
				if (connection.isDirectory()) {

					Enumeration enumeration = connection.list("*", true);

					while (enumeration.hasMoreElements()) {
						Object element = enumeration.nextElement();
						String name = element.toString();
						deleteRecursive(connection.getURL() + name, false, statusText);
					}
				}

				// When the progress dialog sets done, the current entry is left in place and the
				// call returns without deleting.
				if (statusText.done) {
					return;
				}

				connection.delete();

				// The text updates on every tenth deletion, counted across all paths of one
				// deleteAll call.
				if (++processedCount % 10 == 0) {
					statusText.setText(" gelöscht:" + processedCount);
				}
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Creates every directory level of the destination, then copies the source file or tree into
	 * it. Names starting with exceptFileNamePrefix are skipped. A null or empty path makes it
	 * return without doing anything.
	 */
	public static void copy(String sourcePath, String destinationPath,
			String exceptFileNamePrefix, boolean showProgress) {
		try {
			if ((sourcePath == null) || (sourcePath.length() == 0)
					|| (destinationPath == null) || (destinationPath.length() == 0)) {
				return;
			}

			StatusText statusText = new StatusText();
			if (showProgress) {
				Dialogs.showProgressAlert("Dateien", "Dateien kopieren",
						statusText);
			}
			FileConnection srcCon = null;
			FileConnection destCon = null;

			StringTokenizer p = new StringTokenizer(destinationPath, "/");

			String destPath = "";
			while (p.hasMoreTokens()) {
				
				destPath += p.nextToken() + "/";
				
				// a part ending in ':' is not created, it only gets the extra slashes
				if( !destPath.endsWith(":/") ){
				
					destCon = (FileConnection)ConnectionFactory.openConnection( destPath, 3);
					
					if(!destCon.exists()){
						destCon.mkdir();
					}
					
					destCon.close();
				}else{
					destPath += "//";
				}
			}
			
			processedCount = 0;
			copyBuffer = new byte[4096];

			srcCon = (FileConnection) ConnectionFactory.openConnection(
					sourcePath, 1);
			// The destination is opened as passed, without the trailing slash added to the
			// prefixes.
			destCon = (FileConnection) ConnectionFactory.openConnection(
					destinationPath, 3);

			copyRecursive(srcCon, destCon, exceptFileNamePrefix, statusText);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		} finally {
			copyBuffer = null;
		}
	}

	/**
	 * Each call closes both connections it is given, so a parent opens the children's connections
	 * and leaves their closing to the recursive call.
	 */
	private static void copyRecursive(FileConnection srcCon,
			FileConnection destCon, String exceptFileNamePrefix,
			StatusText statusText) {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// A cancelled dialog stops the copy before this entry is touched.
			if (statusText.done) {
				return;
			}

			if (!srcCon.exists()) {
				throw new IOException("copyFiles: Can not find source: "
						+ srcCon.q() + ".");
			}
			if (!srcCon.canRead()) {
				throw new IOException("copyFiles: No right to source: "
						+ srcCon.q() + ".");
			}
			if (srcCon.isDirectory()) {
				try {
				if (!destCon.exists()) {
					destCon.mkdir();
				}
				Enumeration enumeration = srcCon.list("*", true);
				while (enumeration.hasMoreElements()) {
					Object element = enumeration.nextElement();
					// Child names are lowercased before both the prefix test and the child URLs,
					// so a prefix only matches when written in lower case.
					String name = element.toString().toLowerCase();
					if ((exceptFileNamePrefix != null)
							&& name.startsWith(exceptFileNamePrefix)) {
						continue;
					}
					FileConnection destChild = (FileConnection)ConnectionFactory.openConnection( destCon.getURL() + name, 3);
					FileConnection srcChild = (FileConnection) ConnectionFactory.openConnection(
									srcCon.getURL() + name, 1);
					copyRecursive(srcChild, destChild,
							exceptFileNamePrefix, statusText);
				}
				} finally {
					try {
						destCon.close();
					} catch (Exception e) {
					}
					try {
						srcCon.close();
					} catch (Exception e) {
					}
				}
			} else {
				try {
					// An existing target file is replaced rather than appended to.
					if (destCon.exists()) {
						destCon.delete();
					}
					destCon.create();
					inputStream = srcCon.a();
					outputStream = destCon.c();
					int length;
					long fileSize = srcCon.fileSize();
					// Only files of at least 1,000,000 bytes show percentages. For 2,000,000
					// bytes, diff is 200,000, so 0% appears once data has arrived and 10% once
					// more than 200,000 bytes are copied. The check runs before size grows by the
					// current chunk.
					boolean showPercent = fileSize >= 1000000;
					long diff = fileSize / 10;
					long size = 0;

					int percent = 0;
					while ((length = inputStream.read(copyBuffer)) >= 0) {
						if (statusText.done) {
							break;
						}
						if (length > 0) {
							outputStream.write(copyBuffer, 0, length);
						}
						if (showPercent) {
							if (size > (percent * diff)) {
								statusText.setText(" kopiert:" + processedCount
										+ "(" + (percent * 10) + "%)");
								percent++;
							}
							size += length;
						}
					}

					// The count also rises for a file whose copy the dialog stopped early.
					processedCount++;
					if ((statusText != null) && (processedCount % 10 == 0)) {
						statusText.setText(" kopiert:" + processedCount);
					}
				} catch (IOException e) {
					throw new IOException("copyFiles: Unable to copy file: "
							+ srcCon.getURL() + " to " + destCon.getURL());
				} finally {
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (Exception e) {
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
						}
					}
					if (destCon != null) {
						try {
							destCon.close();
						} catch (Exception e) {
						}
					}
					if (srcCon != null) {
						try {
							srcCon.close();
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	public static String fileName(String url) {
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		int slash = url.lastIndexOf('/');
		if (slash >= 0) {
			url = url.substring(slash + 1);
		}
		return url;
	}

	public static String parentPath(String url) {
		int slash = url.lastIndexOf('/');
		return (slash < 0) ? "" : url.substring(0, slash);
	}

	/**
	 * Returns true only when mkdir ran. A path that already exists, as a file or a directory,
	 * returns false.
	 */
	public static boolean makeDir(String path) {
		FileConnection connection = null;
		try {
			if (exists(path)) {
				return false;
			}
			try {
				connection = (FileConnection) ConnectionFactory.openConnection(
						path, 3);

				// This check usually answers from the cache, which the exists call above has just
				// filled.
				if (exists(path, connection) && connection.isDirectory()) {
					return false;
				} else {
					connection.mkdir();
					cacheResult(path.toLowerCase(), true);
					return true;
				}
				
			} catch (Exception e) {
				throw e;
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	public static void rename(String path, String newName) {
		try {
			// Both caches are emptied first, because the rename changes which names exist.
			clearCache();
			FileConnection connection = (FileConnection) ConnectionFactory.openConnection(
					path, 3);
			try {
				if (!connection.exists()) {
					throw new LocalizedException(
							"0051 Rename directory \"@\" failed!\nDirectory not found!",
							path);
				}
				connection.rename(newName);
			} catch (Exception e) {
				throw e;
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * The copy runs on the calling thread; the target is created or replaced.
	 */
	public static void copyTo(final String source, final String target) {
		CopyTask task = new CopyTask(source, target);
		task.execute2();
	}

	public static byte[] readBytes(String path) {
		// The one-slot array carries the bytes out of process, which cannot return a value.
		final byte[][] buffer = new byte[1][];
		ReadBytesTask task = new ReadBytesTask(path, buffer);
		task.execute2();
		return buffer[0];
	}

	/**
	 * Collects every listed entry into an array and passes it with a second array of the same
	 * length to MathUtil.mergeSort. The second array, temp, is the result.
	 */
	public static Object[] listSorted(final FileConnection connection,
			final String match, final boolean hidden,
			final ItemComparator comparator) {
		final Enumeration enumeration = connection.list(match, hidden);
		final PointList list = new PointList();
		while (enumeration.hasMoreElements()) {
			list.add(enumeration.nextElement());
		}
		list.trimToSize();
		final Object[] array = list.toArray();
		final Object[] temp = new Object[array.length];

		MathUtil.mergeSort(array, temp, 0, comparator);

		return temp;
	}

	/**
	 * The task fills the returned Vector. Its second argument is maxLines * 150; for example, 20
	 * lines gives 3000.
	 */
	public static Vector listEntries(final String path, final int maxLines) {
		final Vector result = new Vector();
		final TailReader task = new TailReader(path, maxLines * 150, result, maxLines);
		task.execute2();
		return result;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave callers that do not declare it.
		// Callers write "throw sneakyThrow(e)" so the control flow ends there, although this
		// method itself always throws.
		throw (T) thrown;
	}
}
