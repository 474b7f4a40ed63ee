/*
 * Replaces the dialog handling for preinstalled licenses: the reply is read once and no dialogs
 * are shown. A "disabledmagic" equal to this magic is saved as "magic_<magic>" = "true", which
 * stops requestPreinstalledLicense from asking again, and a "license" property is hex-decoded and
 * stored through extractLicenseString.
 */
package unnamed;

class PreinstalledLicenseRequest extends LicenseRequestTask {
	final String magic2;
	final LicenseManager owner;

	PreinstalledLicenseRequest(LicenseManager instance,String magic){
		super();
		this.owner = instance;
		this.magic2 = magic;
	}
	
	@Override
	public void onComplete() {
        try {
        	if(error!=null) 
        		throw error;
    		DialogParser parser= parseResponse();
    		PropertyTable ht = parser.getProperties();
    		String disabledMagic = (String)ht.get("disabledmagic");
    		if (disabledMagic!= null && disabledMagic.equals(magic2)) {
    			Settings2.getInstance().set("magic_"+disabledMagic, "true");
    			AppLog.logError("Magic deactivated by server: \""+(disabledMagic)+"\"");
    		}
    		String licenseData = (String)ht.get("license");
    		if (licenseData!=null) {
                String logMessage= LicenseManager.getInstance().extractLicenseString(StringUtil.hexToBytes(licenseData));
                // null means the license did not validate; thrown so it is logged below.
                if(logMessage==null){
                	throw new Exception("Adding License failed: "+licenseData);
                }
            }
    		
    	} catch (Throwable e) {
    		AppLog.logErrorWithCause("Lizenz",e);
    	}
	}

}
