/*
 * Describes a storage directory with an id built from StorageInfo.getTotalBytes for its path,
 * logged on creation, and gives the path with a trailing slash.
 */
package unnamed;

import java.io.File;

class LicenseStore {
	private File directory;
	private String id;

	public LicenseStore(File directory, StringBuilder sb) {
		this.directory = directory;
		id = "ID"+StorageInfo.getTotalBytes(directory.getPath());
		StorageRootFinder.log(sb, "     ID: "+id);
	}

	public String getId() {
		return id;
	}
	
	public String getDirectoryPath() {
		return directory.getAbsolutePath()+"/";
	}
	
	

}
