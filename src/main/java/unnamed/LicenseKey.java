/*
 * One license slot: a hex content id plus the lookup status that LicenseManager.hasLicense caches.
 */
package unnamed;

public class LicenseKey {

	public int status = 0;
	public byte[] contentId;

	public LicenseKey(String id){
		contentId =  StringUtil.hexToBytes(id);
	}
	
	public void reset() {
		status = 0;
	}
}
