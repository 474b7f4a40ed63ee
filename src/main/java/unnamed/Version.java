/*
 * Parses a dotted version text into versionCode, build and patch, leaving missing parts at 0, and
 * compares versions field by field.
 */
package unnamed;

public class Version {
	
	public int versionCode;

	public int build;
	public int patch;

	public Version(String versionText) {	
		parseVersion(versionText);
	}
	
	private void parseVersion(String versionText) {
		if (versionText != null) {
			String[] array = StringUtil.split(versionText, '.', 4);
			
			if (array.length >= 2) {
				versionCode = Integer.valueOf(array[0]) * 10 + Integer.valueOf(array[1]);
			}
			
			if (array.length >= 3) {
				build = Integer.valueOf(array[2]);
			}
			
			if (array.length >= 4) {
				patch = Integer.valueOf(array[3]);
			}
		}		
	}
	
	public boolean hasDifferentVersionCode(Version version) {
		return versionCode != version.versionCode;
	}
	
	public boolean hasDifferentBuild(Version version) {
		return build != version.build;
	}
}
