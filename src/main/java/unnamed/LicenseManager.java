/*
 * Central license state, kept as a lazily created singleton. Licenses are records in the "A0001"
 * record store, one per content id: extractLicenseString validates and upserts them, findLicense
 * reads one back with a time-window check and a one-entry cache, and hasLicense memoises the
 * answer in each LicenseKey's status. Most public entry points first call resetLicenseStatus so
 * the next check reads the store again. Server requests go through LicenseRequestTask, whose id
 * setters start the task.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class LicenseManager {

	public static LicenseManager instance;	
	
	/**
	 * Content ids of the three license kinds; each key's status holds 0 unknown, 1 absent or 2
	 * present.
	 */
	public static final LicenseKey fullLicense   = new LicenseKey("0356F17B1936035410876180B360C9A4598D7168");
	public static final LicenseKey tourLicense   = new LicenseKey("0313C6BF92C27B92CEF20A41BF7B1B64829583AD");
	public static final LicenseKey map3dLicense = new LicenseKey("03C821BF744148ACDB366712121EBB3C8C7B2F69");
	
	/**
	 * One cipher shared by every caller of getLicenseCache, rekeyed when a different content id is
	 * asked for.
	 */
	private ByteCipher licenseCache=null;
	/**
	 * Last license returned by findLicense; reused while the same content id is asked for and
	 * cleared by releaseLicense.
	 */
	private License cachedLicense = null;
	
	public static void resetInstance() {
		instance = null;
	}
	
	public void resetLicenseStatus() {
		fullLicense.reset();
		tourLicense.reset();
		map3dLicense.reset();
	}
	
	/**
	 * A creation failure is logged with code 0130 and this method then returns null.
	 */
	public static LicenseManager getInstance(){
		if (instance == null) {
			try {
				instance = new LicenseManager();
			} catch (Exception e1) {
				AppLog.logError("0130 Erzeugen des LicenseManager fehlgeschlagen!"+e1);
			}
		}
		return instance;
	}
	
	public static void init(){
	}

		
	private static TextListener errorHandler = new ReleaseErrorHandler();

   
    /**
     * Validates encrypted license data, stores it under its content id and returns the localized
     * entry text, or null when the data is not a valid license. A record with the same content id
     * is overwritten, so licenses never duplicate per content. Timers are refreshed only after the
     * store closes without an exception.
     */
    public String extractLicenseString(byte[] requestData) throws IOException {
        try {
            resetLicenseStatus();
            RecordStore store = null;
            String logContent = null;
			try {
				store = RecordStore.open("A0001", true);
	            LicenseFile lic = new LicenseFile(requestData);
	            if (lic.isValid()) {
            		// Valid data whose content id has no non-zero byte stores nothing but still
            		// returns its entry text.
            		if(lic.hasContent()) {
	                	License l = new License(lic);
	                	byte[] data = l.toBytes();		
	                	int index = findLicenseIndex(store,lic.licenseContentId,false);
	                	if(index==-1) {
	                		store.append(data,0,data.length);
	                	}else {
	            			store.setRecord(index,data,0,data.length);
	                	}
            		}
            		logContent=lic.entryText;
	            } 
	            else {
	            	return null;
	            }
	        } catch (Exception e) {
	            throw e;
	        } finally {
	            store.close();
	        }
	        AppHolder.updateTimers(false);
	        return localizeMessage(logContent);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
	
	
	
    /**
     * Drops the cached license and all key statuses, requires that the record store opens, failing
     * with code 0148 otherwise, then regenerates the device id.
     */
    public void releaseLicense() {
        try {
            cachedLicense = null;
            resetLicenseStatus();
            try {
            	RecordStore.open("A0001"); 
            } catch (Exception e) {
            	throw new Exception("0148 Keine Lizenzen vorhanden!");
            } 
            NavbrInfoWriter.generateDeviceId();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
   }
    
    /**
     * Starts a server request for the key's content id unless the key is already held;
     * setContentId schedules the task.
     */
    public void requestLicense(LicenseKey key){
    	resetLicenseStatus();
    	if(!hasLicense(key)){
    		LicenseRequestTask request = new LicenseRequestTask();
    		String contentId = StringUtil.toHexString(key.contentId);
    		request.setContentId(contentId);
    		return;
    	}
    }
    
    public void requestLicenseForGroup(String groupId){
    	resetLicenseStatus();
    	LicenseRequestTask request = new LicenseRequestTask();
    	request.setGroupId(groupId);
    }

    /**
     * Skipped when the key is held or the setting "magic_<magic>" is "true", which
     * PreinstalledLicenseRequest writes once the server disables that magic.
     */
    public void requestPreinstalledLicense(String magic, LicenseKey key){
    	try {
			resetLicenseStatus();
			if(!hasLicense(key)){
				String savedMagic = Settings2.getInstance().get("magic_"+magic);
				if (savedMagic==null || !savedMagic.equals("true")) {
					LicenseRequestTask request = new PreinstalledLicenseRequest(this,magic);
					// Set before setContentId, because that call schedules the task and execute
					// reads magic.
					request.magic = magic;
					String contentId = StringUtil.toHexString(key.contentId);
					request.setContentId(contentId);
				}
			}
		} catch (Exception e) {
			AppLog.logError("requestLicenseForContentPreinstalled "+e);
		}
    }
    
	public void activate(String magic) {
		requestPreinstalledLicense(magic,fullLicense);
		requestPreinstalledLicense(magic,tourLicense);
		requestPreinstalledLicense(magic,map3dLicense);
			
	}
		

	public ByteCipher getLicenseCache(byte[] contentId) {
		if(licenseCache==null) {
			licenseCache = new ByteCipher();
		}
		return updateLicenseCache(licenseCache,contentId);
	} 
	
    /**
     * Rekeys digest only when it is not already set for contentId: from the license hash run
     * through AltKeyCipher.scrambleAlt, or from KeyCipher.createKeyBlock when contentId is null. A
     * missing license or any exception returns null; when the license is missing, digest keeps its
     * previous key and source.
     */
    public ByteCipher updateLicenseCache(ByteCipher digest, byte[] contentId) {
    	if(digest==null)
    		return null;
		ByteCipher result = digest;
		try {
	     	if(!digest.matches(contentId)){
    			byte[] blob;
	    		if(contentId!=null){
    				License license = findLicense(contentId);
					if(license==null){
						result = null;
						return result;
					}
					blob = license.licenseHash;
					blob = AltKeyCipher.scrambleAlt(blob);
    			}else {
    				KeyBlock scrandom = KeyCipher.createKeyBlock(null,0);
    				blob = scrandom.key;
    			}
       			digest.setKey(blob,0);
        		digest.source = contentId;
	     	}
		}catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	
    /**
     * Returns the license stored for contentId, or null when none is stored or its time window
     * excludes now. A cache hit compares only the first contentId.length bytes and skips both the
     * store read and the time check.
     */
    public License findLicense(byte[] contentId) throws IOException {
        try {
            License result = null;
            if ( cachedLicense==null || !StringUtil.arraysEqual(contentId,cachedLicense.contentId,contentId.length)) {
				RecordStore store = null;
				try {
					store = RecordStore.open("A0001", true);
					int index = findLicenseIndex(store,contentId,false);
					if (index!=-1) {
						byte[] data = store.getRecord(index);
						License license = new License(data);
						long now;
						// startTime 0 means no limit; otherwise both bounds are exclusive, so with
						// start 1000 and end 2000 a now of 2000 is rejected, and a rejected
						// license is not cached.
						if (license.startTime!=0) {
							now = System.currentTimeMillis();
							if(!(license.startTime<now) || !(now<license.endTime)) {
								AppLog.logError("License Time check failed! start:" + license.startTime +" current:" + now+ " end:"+license.endTime+" contentId: "+StringUtil.toHexString(license.contentId));
								return null;
							}
						}
						cachedLicense = license;
						result = license;
					}
				} catch (Exception e) {
					throw e;
				} finally {
					store.close();
				}
            } else {
            	result = cachedLicense;
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    

    /**
     * Returns the index of the record whose leading bytes equal contentId, or -1 when none matches
     * or the search fails (logged as 0131); callers read both as absent.
     */
    private static int findLicenseIndex(RecordStore store,byte[] contentId,boolean mainKey){
    	int index = -1;
    	try {
			RecordMatch match = store.find(new LicenseValidator(mainKey,contentId),null,false);
			if (match.found()) {
				index = match.index();
			}
		} catch (Exception e1) {
			AppLog.logError("0131"+e1);
		}
    	return index;
    }


  
    /**
     * key.status is the cache: 0 triggers a store lookup that records 1 or 2, and later calls
     * answer from it until resetLicenseStatus. A lookup exception is logged, leaves status 0 and
     * returns false.
     */
    public boolean hasLicense(LicenseKey key) {
    	try {
			boolean result = true;
			if (key.status == 0) {
					License license = findLicense(key.contentId);
					key.status = license==null?1:2;
					if(license==null){
						result =false;
					}
			}else {
				if (key.status != 2) {
					result =false;
				}
			}
			return result;
		} catch (Exception e) {
			AppLog.logErrorWithCause("hasLicenseForContent: "+StringUtil.toHexString(key.contentId),e);
		}
		return false;
	}
    

	public boolean hasFullLicense() {
	   return hasLicense(fullLicense);
	}
	
	public boolean hasTourLicense() {
	   return hasLicense(tourLicense);
	}
	
	public boolean hasMap3dLicense() {
		   return hasLicense(map3dLicense);
	}
	
	
	
	 public static String localizeMessage(String message) {
		    return new LicenseErrorMessages().translate(message);
    }
	 
	 /**
	  * Imports the license file from the app directory when no full license is held; every
	  * exception here is ignored.
	  */
	 public void load() {
		 try {
			 resetLicenseStatus();
			 if(!hasFullLicense()) {
				 String lizenzFile = AppHolder.getApp().loadText("app")+"apemap.lic";
				 if(FileTask.exists(lizenzFile)) {
					 new LicenseFileImporter(this,lizenzFile,1,this).execute2();
				 }
			 }
		 }catch (Exception e) {}
	 }
	 
	 public void showLicenseDialog(){
		    	TextField licenseKeyInput = new TextField("Lizenzeingabe ", "",16,12290);
		    	CommandListener dialogListener = new LicenseInputDialogListener(this,licenseKeyInput);
		    	ChoiceGroup checkBox = new ChoiceGroup("Lizenzen",2);
		    	checkBox.append("Vollversion (für Offlinekarten)",null);
		    	checkBox.append("Tourenservice",null);
		    	checkBox.append("Map3D",null);
		    	ItemStateListener  checkBoxListener =  new LicenseChoiceApplier(this);
		    	// Called once by hand so the checkboxes show the held licenses before the form
		    	// opens.
		    	checkBoxListener.onItemStateChanged(checkBox);
		    	
		    	Item[] items = new Item[] { licenseKeyInput,checkBox,
		    		DeviceInfo.isVendor(5)?      
		    		(Item)new StringItem("Hinweis: ", "Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.")  
		    		:(Item)new ImageItem("Hinweis: Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.", ImageLoader.getIcon("trust.png"),1, null)
		    		}; 
		    	Dialogs.showCustomForm("Lizenzen",items,ImageLoader.getIcon("trust.png"),dialogListener,checkBoxListener, new Segment[] { GuiMaster.backCommand, Dialogs.btnNext });
		 }

	 // Lets checked exceptions pass through methods that do not declare them.
	 @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		 throw (T) thrown;
	 }
	 
}
