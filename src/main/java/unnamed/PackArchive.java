/*
 * Serves named resources, either as plain files (optionally fetched through MapLoader when the
 * path looks remote) or as entries inside hashed ".pk" archives, wrapped as PackEntryStream views.
 * The static open methods split the path, pick or create a PackArchive (kept per archive path in a
 * static table unless it closes after use) and call readEntry. readEntry loads the archive's top
 * index, caches directory tables in a 16-slot ring, and moves the shared stream to the entry. Each
 * archive tracks its stream offset in position, and a PackEntryStream holds the archive's inUse
 * flag until it is closed.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

public final class PackArchive {

	/**
	 * Shared instance used for plain resources (mode 0) and for archive entries when mode bit 8 is
	 * set and no archive is registered for the path.
	 */
	public static PackArchive defaultInstance;

	/**
	 * Maps an archive path (up to and including ".pk") to its PackArchive; only archives opened
	 * without the close-after-use bit are stored.
	 */
	private static Hashtable archives = new Hashtable();

	private static final int ENTRY_CACHE_SIZE = 16;

	private static final int HEADER_SIZE = 4;

	private static final String ARCHIVE_EXT = ".pk";

	private static final String ARCHIVE_EXT_UPPER = ".PK";

	private static final String REMOTE_PATH_HINT = "/navbr/net/";

	private static final int MAX_ENTRIES = 10000;

	/**
	 * Set by PackEntryStream.acquire and cleared by PackEntryStream.close, both while synchronized
	 * on this archive, so only one entry stream reads the shared stream at a time.
	 */
	protected boolean inUse;

	private byte[] skipBuffer;

	private boolean skipProbed;

	/**
	 * Each timed large skip adds one if it took over 50 ms and subtracts one otherwise; reaching
	 * +2 or -2 fixes the skip strategy.
	 */
	private int skipBalance;

	/**
	 * Lowercase hash of the archive path whose index is loaded; a different path hash makes
	 * readEntry reload the top index.
	 */
	private int lastNameHash;

	private int nextCacheSlot;

	private FileConnection connection;

	private InputStream stream;

	private DataInput dataInput;

	/**
	 * Byte offset where file data begins (just past the top index); per-file offsets are added to
	 * it.
	 */
	private long dataOffset;

	private String currentPath;

	private String archiveName;

	/**
	 * Each row holds a directory hash followed by (file hash, offset, length) triples; fresh rows
	 * are a single zero element.
	 */
	private int[][] entryCache;

	/**
	 * Alternating (directory hash, directory table offset) pairs from the archive header; null
	 * until loaded.
	 */
	private int[] index;

	private boolean directSkip;

	/**
	 * Current offset of the underlying stream from the archive start, kept so entries ahead can be
	 * reached by skipping forward.
	 */
	protected long position;
	
	public PackArchive() {
		entryCache = new int[ENTRY_CACHE_SIZE][1];
		index = null;
		directSkip = true;
		position = 0;
	}

	public static PackEntryStream open(String path, PackEntryStream out, int mode) {
		return open(path, out, mode, null);
	}

	public static PackEntryStream open(String path, PackEntryStream out, int mode, IntHolder statusHolder) {
		return open(path, out, mode, 0, statusHolder);
	}

	public static PackEntryStream open(String path, PackEntryStream out, int mode, int requestType, IntHolder statusHolder) {
		try {
			return open(path, null, out, mode, requestType, statusHolder);
		} catch (VersionMismatchException e) {
			// sneakyThrow rethrows the checked exception unchanged; the return type only lets this
			// be written as a throw statement.
			throw sneakyThrow(e);
		}
	}

	// Low two mode bits: 0 = plain resource, 2 = entry inside a ".pk" archive.
	// Bit 16 allows remote loading, bit 4 closes the archive after use, bit 8 uses the shared instance.
	public static PackEntryStream open(String name, String srcUrl, PackEntryStream out, int mode, int requestType, IntHolder statusHolder) throws VersionMismatchException {
		PackEntryStream result = null;
		if (name == null) {
			return null;
		}
		// Mode values 1 and 3 match no case and return null.
		switch (mode & 3) {
			case 0:
				if (defaultInstance == null) {
					defaultInstance = new PackArchive();
				}
				result = defaultInstance.openResource(name, srcUrl, out, requestType, (mode & 16) != 0, statusHolder);
				break;
			case 2:
				String entryName = null;
				String archive = null;
				String pathInArchive = name;
				// Example: "a/b.pk/maps/x.png" gives pathInArchive "x.png", entryName "a/b.pk"
				// (archive file) and archive ".pk/maps" (directory key hashed for the top index).
				int sepIndex = name.lastIndexOf('/');
				if (sepIndex != -1) {
					pathInArchive = name.substring(sepIndex + 1);
					archive = name.substring(0, sepIndex);
					int extIndex = archive.indexOf(ARCHIVE_EXT);
					if (extIndex == -1) {
						extIndex = archive.indexOf(ARCHIVE_EXT_UPPER);
					}
					if (extIndex != -1) {
						entryName = archive.substring(0, extIndex + 3);
						archive = archive.substring(extIndex, archive.length());
					}
				}
				// A path with no slash or no ".pk" extension leaves entryName null, so the result
				// is null.
				if (entryName != null) {
					PackArchive ps = (PackArchive) archives.get(entryName);
					boolean closeOnEnd = (mode & 4) != 0;
					boolean useDefault = (mode & 8) != 0;
					if (ps == null) {
						if (useDefault) {
							if (defaultInstance == null) {
								defaultInstance = new PackArchive();
							}
							ps = defaultInstance;
						} else {
							ps = new PackArchive();
							if (!closeOnEnd) {
								archives.put(entryName, ps);
							}
						}
						ps.archiveName = entryName;
					}
					result = ps.readEntry(entryName, archive, pathInArchive, out, closeOnEnd);
				}
				break;
		}
		// Entries that were not found come back with no stream; they are closed here so the
		// archive lock is released, and null is returned instead.
		if (result != null && result.hasNoStream()) {
			if (result != null) {
				result.close();
			}
			result = null;
		}
		return result;
	}

	public static void clearArchives() {
		archives.clear();
	}

	/**
	 * The hint must appear after the first character; a match at index 0 does not count.
	 */
	public static boolean isRemotePath(String path, String srcUrl) {
		return srcUrl != null || path.indexOf(REMOTE_PATH_HINT) > 0;
	}

	private PackEntryStream openResource(String name, String srcUrl, PackEntryStream out, int requestType, boolean fromCache, IntHolder statusHolder) {
		PackEntryStream ps = null;
		FileConnection resource = null;
		if (out == null) {
			out = new PackEntryStream();
		}
		out.archive = this;
		out.connection = connection;
		try {
			// Connection mode 1 is used for plain reads; openArchive uses mode 4.
			resource = (FileConnection) ConnectionFactory.openConnection(name, 1);
			if (FileTask.exists(name, resource)) {
				out.openFile(resource);
				ps = out;
			} else if (fromCache) {
				if (isRemotePath(name, srcUrl)) {
					byte[] data = MapLoader.getInstance().loadFileWithStatus(name, srcUrl, requestType, statusHolder);
					if (data != null) {
						out.openBytes(data);
						ps = out;
					}
				}
			} else if (statusHolder != null && MapLoader.hasMarkerFile(name)) {
				statusHolder.value = 404;
			}
		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignore) {
				}
			}
			if (resource != null) {
				try {
					resource.d();
				} catch (Exception ignore) {
				}
			}
			throw sneakyThrow(e);
		}
		return ps;
	}

	// Archive layout: a top index of (directory hash, offset) pairs, then per directory
	// a table of (file hash, offset, length) triples; file offsets are relative to the data start.
	private PackEntryStream readEntry(String archivePath, String entryName, String targetPath, PackEntryStream out, boolean closeOnEnd) {
		try {
			int packIndex = -1;
			int nameHash = targetPath.toLowerCase().hashCode();
			// Switching to a different archive drops the open stream and all cached tables, since
			// hashes and offsets belong to one file.
			if (currentPath != null && !archivePath.equalsIgnoreCase(currentPath)) {
				closeArchive();
				resetIndex();
			}
			if (out == null) {
				out = new PackEntryStream();
			}
			out.archive = this;
			// Blocks until no other entry stream holds this archive; from here on, errors close
			// out to release it.
			out.acquire(closeOnEnd);
			try {
				int lookupNameHash = entryName.toLowerCase().hashCode();
				int packNameHash = archivePath.toLowerCase().hashCode();
				// Header example: a count of 3 gives 6 ints, so the top index ends and data starts
				// at 4 + 24 = 28 bytes.
				if (index == null || packNameHash != lastNameHash) {
					lastNameHash = packNameHash;
					if (!openArchive(archivePath)) {
						return out;
					}
					int size = dataInput.readInt();
					if (size > MAX_ENTRIES) {
						out = null;
						return out;
					}
					index = new int[size * 2];
					for (int i = 0; i < index.length; ++i) {
						index[i] = dataInput.readInt();
					}
					position = index.length * 4 + HEADER_SIZE;
					dataOffset = position;
				}
				// Linear scan of the 16 cached directory rows before seeking to read a table from
				// the stream.
				for (int i = 0; i < entryCache.length; i++) {
					int[] subIndex = entryCache[i];
					if (subIndex[0] == lookupNameHash) {
						packIndex = i;
						break;
					}
				}
				if (packIndex == -1) {
					int i = binarySearch(index, lookupNameHash, 2, 0);
					if (i < 0) {
						return out;
					}
					// Offsets are read as unsigned 32-bit values; a target behind position needs a
					// reset to the mark set on open, or a fresh reopen when marks are unsupported,
					// then a skip from the start.
					long pos = index[i + 1] & 0xffffffffL;
					if (pos >= position) {
						skipBytes(pos - position);
					} else if (stream.markSupported()) {
						rewind();
						skipBytes(pos);
					} else {
						if (!openArchive(archivePath)) {
							return out;
						}
						skipBytes(pos);
					}
					position = pos;
					int size = dataInput.readInt();
					if (size > MAX_ENTRIES) {
						out = null;
						return out;
					}
					// Directory tables replace cache rows in round-robin order, so the 17th
					// distinct directory evicts the first.
					packIndex = nextCacheSlot++;
					nextCacheSlot %= ENTRY_CACHE_SIZE;
					entryCache[packIndex] = new int[size * 3 + 1];
					entryCache[packIndex][0] = lookupNameHash;
					for (int j = 1; j < entryCache[packIndex].length; j++) {
						entryCache[packIndex][j] = dataInput.readInt();
					}
					// Each cached int is 4 bytes, but the leading hash element was not read from
					// the stream.
					position += entryCache[packIndex].length * 4;
				}
				// File hashes come from the lowercased name after the last slash; a miss returns
				// out with no stream.
				int i = binarySearch(entryCache[packIndex], nameHash, 3, 1);
				if (i >= 0) {
					long pos = (entryCache[packIndex][i + 1] & 0xffffffffL) + dataOffset;
					long len = entryCache[packIndex][i + 2];
					if (pos >= position) {
						long skip = pos - position;
						position += skip;
						skipBytes(skip);
						position = pos;
						// The entry stream reads directly from the shared archive stream and stops
						// after len bytes.
						out.setStream(stream, (int) len);
					} else {
						if (stream.markSupported()) {
							rewind();
							skipBytes(pos);
							position = pos;
							out.setStream(stream, (int) len);
						} else {
							if (openArchive(archivePath)) {
								skipBytes(pos);
								position = pos;
								out.setStream(stream, (int) len);
							}
						}
					}
				}
			} catch (Exception e) {
				out.close();
				throw e;
			}
			return out;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Clears the index and all cached directory rows, forcing the next readEntry to reread the
	 * header.
	 */
	public void resetIndex() {
		if (index != null) {
			index = null;
			entryCache = new int[ENTRY_CACHE_SIZE][1];
		}
	}

	private void rewind() throws IOException {
		stream.reset();
	}

	private void markPosition(int pos) {
		stream.mark(pos);
	}

	// Large skips are timed to decide once whether skip() is fast enough or reading into a buffer is used instead.
	private void skipBytes(long count) throws IOException {
		long skippedBytes = 0;
		// Only skips over 32000 bytes are timed, and only until a decision is fixed.
		if (!skipProbed && count > 32000) {
			long time = System.currentTimeMillis();
			while (skippedBytes < count) {
				long sk = stream.skip(count - skippedBytes);
				if (sk <= 0) {
					break;
				}
				skippedBytes += sk;
			}
			if ((System.currentTimeMillis() - time) > 50) {
				skipBalance++;
			} else {
				--skipBalance;
			}
			if (skipBalance == 2) {
				directSkip = false;
				skipProbed = true;
				skipBuffer = new byte[4096];
			} else if (skipBalance == -2) {
				directSkip = true;
				skipProbed = true;
			}
			return;
		}
		if (directSkip) {
			while (skippedBytes < count) {
				long sk = stream.skip(count - skippedBytes);
				if (sk <= 0) {
					break;
				}
				skippedBytes += sk;
			}
		} else {
			long bytesRead;
			do {
				int toRead = (int) ((count <= 4096) ? count : 4096);
				bytesRead = stream.read(skipBuffer, 0, toRead);
				count -= bytesRead;
			} while (bytesRead != -1 && count > 0);
		}
	}

	/**
	 * The stream is cast to DataInput, so the connection's stream must implement it; failures
	 * return false and leave no stream open.
	 */
	private boolean openArchive(String path) {
		closeArchive();
		currentPath = path;
		boolean ok = false;
		try {
			connection = (FileConnection) ConnectionFactory.openConnection(path, 4);
			stream = connection.b();
			dataInput = (DataInput) stream;
			if (stream.markSupported()) {
				// The mark is set at offset zero with the connection's g() value as read limit, so
				// rewind returns to the archive start.
				markPosition((int) connection.g());
			}
			lastNameHash = path.toLowerCase().hashCode();
			ok = true;
		} catch (IOException e) {
		}
		return ok;
	}

	public void closeArchive() {
		// Resetting position and currentPath keeps offset tracking consistent with a closed
		// stream.
		position = 0;
		currentPath = null;
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ignore) {
			}
			try {
				connection.d();
			} catch (Exception ignore) {
			}
			dataInput = null;
			stream = null;
			connection = null;
		}
	}

	public void finalize() {
		closeArchive();
	}

	/**
	 * Searches records of stride ints whose keys at the given offset are sorted ascending as
	 * signed ints; returns the array index of the key element or a negative value when absent.
	 */
	private static int binarySearch(int[] a, int key, int stride, int offset) {
		int low = 0;
		int high = a.length / stride - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			long midVal = a[mid * stride + offset];
			if (midVal < key) {
				low = mid + 1;
			} else if (midVal > key) {
				high = mid - 1;
			} else {
				return mid * stride + offset;
			}
		}
		return -(low + 1);
	}

	/**
	 * Each ".." in relPath climbs one directory from baseDir, and everything up to the last "../"
	 * is dropped. For example, "maps/city/index.xml" with "../img/a.png" gives level 1, base
	 * "maps/city/", and then "maps/img/a.png".
	 */
	public static String resolvePath(String baseDir, String relPath) {
		int pInd = relPath.indexOf("..");
		int pInd2 = pInd;
		int level = 0;
		while (pInd2 != -1) {
			pInd2 = relPath.indexOf("..", pInd2 + 2);
			level++;
			if (pInd2 > 0) {
				pInd = pInd2;
			}
		}
		if (pInd != -1) {
			relPath = relPath.substring(pInd + 3);
		}
		if (relPath.startsWith("/")) {
			relPath = relPath.substring(1);
		} else if (relPath.startsWith("./")) {
			relPath = relPath.substring(2);
		}
		// A last segment containing a dot is treated as a file name and removed before adding the
		// trailing slash.
		if (!baseDir.endsWith("/")) {
			int fi = baseDir.lastIndexOf('/');
			int pe = baseDir.lastIndexOf('.');
			if (fi != -1 && pe != -1 && fi < pe) {
				baseDir = baseDir.substring(0, fi);
			}
			baseDir += "/";
		}
		pInd = baseDir.lastIndexOf('/');
		int rInd = 0;
		int cursor = pInd;
		// Walks slashes backwards, counting parent levels; a slash at index 0 is not counted, so
		// climbing above the first directory throws.
		while (cursor != -1) {
			pInd2 = baseDir.lastIndexOf('/', cursor - 1);
			if (pInd2 > 0 && pInd2 < cursor) {
				if (level == ++rInd) {
					pInd = pInd2;
				}
			}
			cursor = pInd2;
		}
		if (level > rInd) {
			throw new IllegalStateException("can't navigate into the target path: " + baseDir + " >> " + relPath);
		}
		return baseDir.substring(0, pInd + 1) + relPath;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
