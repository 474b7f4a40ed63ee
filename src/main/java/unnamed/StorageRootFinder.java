/*
 * Finds writable storage directories on an Android device and returns their paths as an
 * Enumeration. Candidates come from the external storage directory, its children and those of
 * "/mnt/" whose names match known storage names, and vfat mount points from "/proc/mounts". Each
 * candidate that probeRoot accepts is wrapped in a LicenseStore and stored in a Hashtable under
 * its getId value, so duplicates are dropped. All steps are logged into one StringBuilder, which
 * is appended to AppLog at the end.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class StorageRootFinder {
	private static String[] knownNames = { "sdcard", "_sd", "sd_", "emmc", "external", "ext_card", "extsdcard" };

	/**
	 * Matches case-insensitively on substrings; for example "extSdCard" contains "extsdcard", and
	 * "my_sd_card" contains "_sd". A null name never matches.
	 */
	private static boolean isRemovableName(String name) {
		boolean result = false;

		if (name != null) {
			for (int i = 0; i < knownNames.length; i++) {
				int pos = name.toLowerCase().indexOf(knownNames[i]);
				if (pos >= 0) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * A null builder turns logging off.
	 */
	static void log(StringBuilder builder, String message) {

		if (builder != null) {
			builder.append(message).append("\n");

		}
	}

	/**
	 * Accepts only an existing, writable directory. Any exception, including one from the
	 * LicenseStore constructor, is logged and yields null.
	 */
	private static LicenseStore probeRoot(String url, StringBuilder output) {
		LicenseStore root = null;

		try {
			log(output, "     url: " + url);
			File dir = new File(url);

			log(output, "     exists: " + dir.exists() + " isDirectory: " + dir.isDirectory());

			if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
				root = new LicenseStore(dir, output);
			}

		} catch (Exception err) {
			log(output, "     ERR0: " + err.getMessage() + " " + err);
		}
		return root;
	}

	/**
	 * Every child is probed and logged, but only children with known names are added.
	 */
	private static void scanDir(File root, Hashtable result, StringBuilder output) {
		try {
			log(output, "[" + root.getName() + "]");
			File files[] = root.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file != null) {

						String name = file.getName();

						boolean known = isRemovableName(name);

						log(output, "  name: " + name + " Known: " + known);

						LicenseStore dir = probeRoot(root.getAbsolutePath() + "/" + name, output);
						if (dir != null) {
							if (known) {
								addRoot(dir, result, output);
							}
						}
					}
				}
			}
		} catch (Exception err) {
			log(output, "ERR1: " + err.getMessage() + " " + err);
		}
	}

	/**
	 * The first root with a given id is kept; later ones are only logged.
	 */
	private static void addRoot(LicenseStore root, Hashtable result, StringBuilder info) {
		if (result.get(root.getId()) != null) {
			log(info, "   ERR2: Already existing, Root ID: " + root.getId());
		} else {
			result.put(root.getId(), root);
		}
	}

	public static Enumeration findRoots() {

		StringBuilder info = new StringBuilder();
		Hashtable result = new Hashtable();

		File root = Environment.getExternalStorageDirectory();

		String rootName = root.getAbsolutePath() + "/";

		log(info, "Root: " + rootName);

		// The storage root itself is added only when listFiles returns non-null, and it is added
		// before its children.
		if (root.exists()) {
			File files[] = root.listFiles();
			if (files != null) {
				try {
					LicenseStore meta = new LicenseStore(root, info);
					addRoot(meta, result, info);
				} catch (Exception e) {
					log(info, "ERR4: " + e);
				}
			}

			scanDir(root, result, info);
		}

		try {

			scanDir(new File("/mnt/"), result, info);

		} catch (Exception err) {
			log(info, "ERR3: " + err.getMessage() + " " + err);
		}

		ArrayList mounts = readVfatMounts();

		for (int i = 0; i < mounts.size(); i++) {
			String mount = (String) mounts.get(i);
			LicenseStore dir = probeRoot(mount, info);
			if (dir != null) addRoot(dir, result, info);
		}

		Vector t = new Vector();
		for (Iterator i = result.values().iterator(); i.hasNext();) {
			LicenseStore meta = (LicenseStore) i.next();
			t.add(meta.getDirectoryPath());
		}
		
		AppLog.appendLine(info.toString());
		
		// If no root was found and the app's "Model" property contains "5690", the app's files
		// directory is used as the fallback, provided it exists and can be listed.
		if(t.size() == 0){
		
			MIDlet midlet = MIDlet.a();
			
			if(midlet != null){
				String model = midlet.getAppProperty("Model");
				
				if(model != null && model.indexOf("5690") != -1){
					root = MIDlet.a().getFilesDir();
					if(root.exists() && root.list() != null){
						t.add(root.getAbsolutePath() + "/");
					}
				}
			}
		}
		return t.elements();

	}

	/**
	 * Each /proc/mounts line holds device, mount point and file system type, separated by
	 * whitespace. A line such as "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" adds
	 * "/mnt/sdcard". Any read error is printed, and the mount points collected so far are
	 * returned.
	 */
	private static ArrayList readVfatMounts() {

		ArrayList list = new ArrayList();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/mounts")));

			while (true) {
				String line = reader.readLine();

				if (line == null) {
					break;
				}

				// The substring test is only a quick filter; the exact check is on the third
				// field.
				if (-1 != line.indexOf("vfat")) {
					String[] tuples = line.split("\\s");

					if (tuples[2].equals("vfat")) {
						list.add(tuples[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
