/*
 * Writes the navbr.info key=value file. It holds the device id as hex, two size restrictions set
 * to 0, the application id from the first line of the /patch.txt resource, the version parameters,
 * and each listed platform property. saveInfoFile builds an instance, which loads the device id
 * key into a static field. writeInfoFile then hands that instance to NavbrInfoFileWriter, which
 * calls writeInfo on the target stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

/**
 * Generator for navbr.info file. Contains the device id, restrictions,
 * application id and platform properties.
 */
public class NavbrInfoWriter {

	/**
	 * The field is static but filled by the constructor, so writeInfo relies on an instance having
	 * been built first.
	 */
	private static byte[] deviceIdBytes;
	private String[] platformKeys = { "microedition.platform" };

	private NavbrInfoWriter() {
		deviceIdBytes = KeyCipher.getKey();
	}

	/**
	 * Stores a new random id in the settings.
	 */
	public static void generateDeviceId() {
		Random rand = new Random();
		int id = rand.nextInt();
		Settings2.getInstance().set("id653", Integer.toString(id));
	}

	public static int getOrCreateId() {
		int key = Settings2.getInstance().getInt("id653");
		// A stored 0 means no id yet, so a random id is stored and then read back.
		if (key == 0) {
			generateDeviceId();
			key = Settings2.getInstance().getInt("id653");
		}
		return key;
	}

	public static String readPatchInfo() {
		Object r = new Object();
		// The resource is loaded from the classpath root.
		InputStream in = r.getClass().getResourceAsStream("/patch.txt");
		if (in == null) {
			// Without the resource, and on any read error, the application id is written empty.
			return "";
		}
		LineReader reader;
		try {
			reader = new LineReader(in);
			String info = reader.readLine();
			reader.close();
			return info;
		} catch (Exception e) {
			return "";
		}
	}

	final void writeInfo(OutputStreamWriter writer, String lineEnd) {
		try {
			writer.write("deviceid=");
			writer.write(StringUtil.toHexString(deviceIdBytes));
			writer.write(lineEnd);
			writer.write("restriction_max_map_width=" + "0");
			writer.write(lineEnd);
			writer.write("restriction_max_map_height=" + "0");
			writer.write(lineEnd);
			writer.write("applicationid=" + readPatchInfo());
			writer.write(lineEnd);
			writer.write(AppInfo.getVersionParams(lineEnd));
			try {
				for (int i = 0; i < platformKeys.length; i++) {
					String key = platformKeys[i];
					String value = PlatformInfo.getSystemProperty(key);

					writer.write(key + "=" + value + lineEnd);
				}
			} catch (Exception e) {
				// The exception is rethrown and reaches the outer handler.
				throw e;// Dont catch any error here
			}
		} catch (Throwable t) {
			// Rethrows any throwable unchanged, even though the method has no throws clause.
			throw sneakyThrow(t);
		}
	}

	public void writeInfoFile() throws IOException, LocalizedException {
		String target = AppHolder.getApp().loadText("app") + "navbr.info";
		// The target is the app text plus the file name; mode 3 is passed to the file task.
		new NavbrInfoFileWriter(this, target, 3)
				.execute2();
	}

	public static void saveInfoFile() throws IOException, LocalizedException {
		new NavbrInfoWriter().writeInfoFile();
	}

	/** Rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
