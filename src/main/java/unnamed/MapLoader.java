/*
 * Downloads files from a server into local paths below a "net" directory and stores each download
 * through file tasks. Each server URL is built by taking everything after "/net" in the local path
 * and appending it to the server base. One shared instance counts as initialized once an
 * application exists; downloads run only when it is initialized and the load flag is false. A
 * properties file lists map directories. The download routine fetches each directory's atlas file
 * and then every map file listed there. A 404 leaves a ".txt" marker file so later
 * status-reporting loads skip that path without a request.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

public class MapLoader {

	private static MapLoader instance = null;

	/**
	 * The offset is fixed by the first resolveUrl call and reused for every later path; reset sets
	 * it back to zero.
	 */
	private static int netOffset = 0;

	private PropertyTable properties;

	private boolean loadEnabled;

	private boolean initialized;

	public static MapLoader getInstance() {
		if (instance == null) {
			instance = new MapLoader();
		}
		// Once an application is found the flag stays true for this instance.
		if (!instance.initialized) {
			instance.initialized = AppHolder.getApp() != null;
		}
		return instance;
	}

	public static void reset() {
		instance = null;
		netOffset = 0;
		FileTask.clearCache();
	}

	/**
	 * Before initialization the flag is forced to true, and getLoadEnabled reports true, which
	 * blocks downloads in loadDataInternal.
	 */
	public void setLoadEnabled(boolean b) {
		if (initialized) {
			loadEnabled = b;
		} else {
			loadEnabled = true;
		}
	}

	public boolean getLoadEnabled() {
		return initialized ? loadEnabled : true;
	}

	public byte[] loadFile(String path) throws Exception {
		// A required version of -1 turns off the fileversion header check.
		return loadFileRange(path, 0, -1);
	}

	public byte[] loadFileRaw(String path) throws Exception {
		// Forcing the download means an existing local file does not cause an early null return.
		return loadDataInternal(false, path, null, 0, -1, true);
	}

	/**
	 * Sends all URLs in one request and relies on the responses coming back in the same order;
	 * entries without a body are returned with null data and nothing is written for them.
	 */
	public MapEntry[] loadAtlases(String[] names) throws Exception {
		MapEntry[] result = new MapEntry[names.length];
		String[] urls = new String[names.length];

		for (int i = 0; i < names.length; i++) {
			result[i] = new MapEntry();
			result[i].name = names[i];

			String dir = FileTask.parentPath(result[i].name);
			if (!FileTask.exists(dir)) {
				FileTask.makeParentDirs(result[i].name);
			}
			urls[i] = resolveUrl(result[i].name);
		}

		HttpResponse[] responses = HttpClient.getInstance().requestMulti(urls);
		for (int i = 0; i < result.length; i++) {
			MapEntry entry = result[i];
			entry.data = responses[i].body;
			if (entry.data != null) {
				new EntryWriter(this, entry.name, 3, entry).execute2();
			}
		}
		return result;
	}

	public byte[] loadFileRange(String path, int lastVersionSize, int requiredVersion) throws Exception {
		return loadData(false, path, null, lastVersionSize, requiredVersion);
	}

	public byte[] loadData(boolean debugMode, String path, String url, int lastVersionSize,
			int requiredVersion) throws Exception {
		return loadDataInternal(debugMode, path, url, lastVersionSize, requiredVersion, false);
	}

	/**
	 * Returns null without a request when the file already exists and downloading is not forced.
	 * If the parent directory is missing, it creates the directories and skips the existence
	 * check.
	 */
	public byte[] loadDataInternal(boolean debugMode, String path, String remotePath,
			int lastVersionSize, int requiredVersion, boolean forceDownload) throws Exception {
		byte[] data = null;

		String parentDir = FileTask.parentPath(path);
		if (!FileTask.exists(parentDir)) {
			FileTask.makeParentDirs(path);
		} else {
			if (FileTask.exists(path) && !forceDownload) {
				return null;
			}
		}

		if (!loadEnabled && initialized) {
			String url = remotePath == null ? resolveUrl(path) : remotePath;

			RequestContext ctx = new RequestContext();

			data = HttpClient.getInstance().requestWithRetry(url, null, null, ctx);
			// In debug mode, a body whose bytes 1 to 3 read 'P','N','G' gets its first four bytes
			// passed through the XOR key.
			if (debugMode && data != null && data.length > 4 && data[1] == 'P' && data[2] == 'N'
					&& data[3] == 'G') {
				XorInputStream.applyXorKey(data);
			}
			if (ctx.headers != null) {
				int fileVersion = ctx.headers.getIntOrZero("fileversion");
				// A missing or zero header skips the check; with required version 5 and header 7
				// the load fails, while header 5 or lower passes.
				if (fileVersion != 0 && requiredVersion != -1) {
					if (fileVersion > requiredVersion) {
						throw new VersionMismatchException(path, requiredVersion, fileVersion);
					}
				}
			}

			// lastVersionSize acts as a minimum length: a 80-byte body with lastVersionSize 100
			// gives null and nothing is written.
			if (data == null || lastVersionSize > data.length || data.length == 0) {
				data = null;
			} else {
				if (data != null) {
					new ByteArrayWriter(this, path, 3, data).execute2();
				}
			}
		}
		return data;
	}

	/**
	 * A local copy wins; otherwise the download may still return null, for example when downloads
	 * are disabled.
	 */
	public byte[] loadFileOrCache(String path) throws Exception {
		if (!FileTask.exists(path)) {
			return loadFile(path);
		} else {
			return FileTask.readBytes(path);
		}
	}

	/**
	 * The table is built once and cached; a null buffer or a failed load leaves it null so the
	 * next call tries again.
	 */
	public PropertyTable getProperties() {
		if (properties == null) {
			properties = new PropertyTable();
			try {
				byte[] buf = loadFileOrCache(StringUtil.normalizePath(getNetPath()) + "properties2.mf");
				if (buf == null) {
					properties = null;
				} else {
					properties.load(new ByteArrayInputStream(buf));
				}
			} catch (Exception e) {
				AppLog.logErrorWithCause("Loading \"properties2.mf\" failed!", e);
				properties = null;
			}
		}
		return properties;
	}

	public boolean hasPropertiesFile() {
		String path;
		try {
			path = getNetPath();
		} catch (Exception e) {
			return false;
		}
		return FileTask.exists(StringUtil.normalizePath(path) + "properties2.mf");
	}

	/**
	 * The current file is moved aside before loading, so loadFileOrCache cannot find it and
	 * downloads a fresh copy. On failure the backup is restored and an exception thrown; on
	 * success the backup is deleted.
	 */
	public void refreshProperties() throws Exception {
		properties = null;
		boolean hasBackup = false;

		String path = StringUtil.normalizePath(getNetPath()) + "properties2.mf";
		String path_backup = path + ".bak";

		String oldPropertiesFile = StringUtil.normalizePath(getNetPath()) + "properties.mf";

		FileTask.deleteIfExists(oldPropertiesFile);
		
		FileTask.deleteIfExists(path_backup);

		if (FileTask.exists(path)) {
			hasBackup = true;
			// The second argument is the new bare file name, not a full path.
			FileTask.rename(path, "properties2.mf.bak");
		}
		PropertyTable m = null;
		try {
			m = getProperties();
		} catch (Exception ex) {
		}
		if (m == null) {
			if (hasBackup) {
				FileTask.rename(path_backup, "properties2.mf");
			}
			throw new Exception(
					"Laden fehlgeschlagen, bitte prüfe Deine Netzverbindung (z.B. kein APN aktiv?) ");
		} else {
			if (path_backup != null) {
				try {
					FileTask.delete(path_backup);
				} catch (Exception ex1) {
				}
			}
		}
	}

	public String getNetPath() throws IOException, LocalizedException {
		String CONFIG_DEFAULT_APP = "app";

		String base = AppHolder.getApp().loadText(CONFIG_DEFAULT_APP);
		return StringUtil.normalizePath(base) + "net";
	}

	private String getServerUrl() {
		return ConnectionFactory.toServer("http://lic.example/net");
	}

	private static String toTxtName(String path) {
		return path + ".txt";
	}

	/**
	 * A marker file named after the path plus ".txt" records an earlier 404 for it.
	 */
	public static boolean hasMarkerFile(String filePath) {
		return FileTask.exists(toTxtName(filePath));
	}

	private static void createMarkerFile(String path, String content) {
		String fileName = toTxtName(path);
		try {
			new LineWriter(fileName, 3, content).execute2();
		} catch (Exception ex) {
			AppLog.logError("createDummyMarkerFile: " + fileName + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * A marked path sets status 404 and returns null without a request. With a URL, the caller's
	 * size value goes in as the required version in debug mode. Interruptions and version
	 * mismatches propagate; other failures are logged and yield null.
	 */
	public byte[] loadFileWithStatus(String path, String url, int lastVersionSize, IntHolder statusCode)
			throws InterruptedException, VersionMismatchException {
		byte[] data = null;

		try {
			if (hasMarkerFile(path)) {
				if (statusCode != null) {
					statusCode.value = 404;
				}
				data = null;
			} else {
				data = url != null ? loadData(true, path, url, 0, lastVersionSize) : loadFileRange(
						path, 0, lastVersionSize);
			}
		} catch (InterruptedException ex) {
			throw ex;
		} catch (VersionMismatchException ex) {
			throw ex;
		} catch (HttpStatusException ex) {
			if (ex.statusCode == 404) {
				// Only a 404 creates the marker; other status codes are just logged and reported.
				createMarkerFile(path, "httprepsonse=" + ex.statusCode);
			} else {
				AppLog.logErrorWithCause("Laden fehlgeschlagen!", ex);
			}
			if (statusCode != null) {
				statusCode.value = ex.statusCode;
			}
		} catch (Exception ex) {
			AppLog.logErrorWithCause("Laden fehlgeschlagen!", ex);
		}
		return data;
	}

	/**
	 * For "/sd/app/net/maps/a/atlas.mf", indexOf gives 7, plus 4 gives 11, so "/maps/a/atlas.mf"
	 * is appended to the server base. If the first path lacks "/net", the offset becomes 3.
	 */
	public String resolveUrl(String path) {
		// Position hinter "/net" wird beim ersten Aufruf bestimmt und danach wiederverwendet
		if (netOffset == 0) {
			netOffset = path.indexOf("/net");
			netOffset += "/net".length();
		}
		return getServerUrl() + path.substring(netOffset);
	}

	/**
	 * Collects plain map names and then height map names, and uses each name's second ';' field as
	 * a directory whose atlas.mf is fetched. Every atlas lists up to 100 mapName entries, each
	 * turned into a map.mf path. Those paths are fetched in batches of 100; for example, 250 paths
	 * go out as 100, 100 and 50.
	 */
	public void downloadMaps(String cmd) throws Exception {
		final int MAX_MAPS = 100;

		PropertyTable properties = getProperties();

		Vector mapNames = new Vector();

		collectMapNames(properties, false, mapNames);

		collectMapNames(properties, true, mapNames);

		String[] atlasPaths = new String[mapNames.size()];
		for (int i = 0; i < mapNames.size(); i++) {
			atlasPaths[i] = cmd + '/'
					+ StringUtil.split((String) mapNames.elementAt(i), ';')[1]
					+ "/atlas.mf";
		}

		final MapEntry atlasEntries[] = loadAtlases(atlasPaths);

		final Vector mapPaths = new Vector();

		for (int ai = 0; ai < atlasEntries.length; ai++) {
			MapEntry atlas = atlasEntries[ai];
			// Atlases that failed to download are skipped.
			if (atlas.data == null) {
				continue;
			}

			PropertyTable p = new PropertyTable();
			p.load(new ByteArrayInputStream(atlas.data));

			String path = FileTask.parentPath(atlas.name);

			for (int i = 0; i < MAX_MAPS; i++) {
				String name = (String) p.get("mapName" + i);
				if (name == null)
					break;
				if (hasParentSegment(name)) {
					AppLog.logError("Kartenname ungültig: " + name);
					continue;
				}
				mapPaths.addElement(path + '/' + name + "/map.mf");
			}
		}

		// The connection is closed between the atlas phase and the batched map downloads, and
		// again at the end.
		HttpClient.getInstance().disconnect();

		for (int mBase = 0; mBase < mapPaths.size(); mBase += MAX_MAPS) {
			int pathCount = MAX_MAPS;
			if (mBase + MAX_MAPS >= mapPaths.size()) {
				pathCount = mapPaths.size() - mBase;
			}
			String[] paths = new String[pathCount];
			for (int mi = 0; mi < paths.length; mi++) {
				paths[mi] = (String) mapPaths.elementAt(mBase + mi);
			}
			loadAtlases(paths);
		}
		HttpClient.getInstance().disconnect();
	}

	/**
	 * ermittelt alle map_name0|map_name1|... (bzw. height_map_name0|...) und
	 * fügt sie nacheinander in names an.
	 */
	private static void collectMapNames(PropertyTable props, boolean hillshades, Vector names) {
		final int MAX_NAMES = 100;

		String prefix = hillshades ? "height_" : "";

		String name;
		for (int i = 0; i < MAX_NAMES; i++) {
			name = ((String) props.get(prefix + "map_name" + i));
			if (name == null)
				break;
			String[] fields = StringUtil.split(name, ';');
			if (fields.length > 1 && hasParentSegment(fields[1])) {
				AppLog.logError("Kartenname ungültig: " + name);
				continue;
			}
			names.addElement(name);
		}
	}

	/**
	 * Backslashes are turned into slashes first, so ".." is found behind either separator.
	 */
	private static boolean hasParentSegment(String name) {
		String[] parts = StringUtil.split(name.replace('\\', '/'), '/');
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i])) {
				return true;
			}
		}
		return false;
	}
}
