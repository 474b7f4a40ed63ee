package unnamed;

import java.io.IOException;

public class DataResourceFactory {

	// Opens the resource from the net store or from a file record store
	public static DataResource open(String dbName, String resourceName)
			throws IOException {
		// Names ending "net" or "net/" search the network store; others open a file record store.
		if (dbName.endsWith("net") || dbName.endsWith("net/")) {
			return new NetRecordStore().search(resourceName);
		} else {
			return FileRecordStore.open(dbName).enumerate(resourceName);
		}
	}
}
