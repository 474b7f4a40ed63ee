/*
 * Application storage that creates known subdirectories of the app path on demand. When the base
 * lookup returns null, each of six names maps to a folder of the same name, and any other name
 * throws LocalizedException.
 */
package unnamed;

import java.io.IOException;

public class NavBrowserApplication extends AppStorage {

	public NavBrowserApplication() {
		super("navbr", Settings2.getInstance());
	}

	@Override
	public String resolvePath(String name) throws IOException, LocalizedException {
		// A non-null result from the base lookup is returned unchanged.
		String directory = super.resolvePath(name);

		if (directory == null) {
			if (name.equals("maps")) {
				// Only maps passes the extra parent flag, and that flag comes from the vendor
				// check.
				boolean parent = DeviceInfo.isVendor(2);
				directory = createSubDirectory("maps", getAppPath(), "maps",
						false, parent);
			} else if (name.equals("atlas")) {
				directory = createSubDirectory("atlas", getAppPath(), "atlas",
						false);
			} else if (name.equals("tracks")) {
				directory = createSubDirectory("tracks", getAppPath(),
						"tracks", false);
			} else if (name.equals("nms")) {
				directory = createSubDirectory("nms", getAppPath(), "nms", false);
			} else if (name.equals("touren")) {
				directory = createSubDirectory("touren", getAppPath(), "touren",
						false);
			} else if (name.equals("pois")) {
				directory = createSubDirectory("pois", getAppPath(), "pois",
						false);
			}
			// Error if not specified above
			else {
				// Any other name fails with LocalizedException.
				throw new LocalizedException("0012 NavBrowserApplication.getDirectory(\"@\") Unkown directory!", name);
			}
		}
		return directory;
	}

}
