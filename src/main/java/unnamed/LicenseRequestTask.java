/*
 * Runs a multi-step license exchange with the server in the background. Setting a content id or a
 * group id schedules execute, which posts a "lic.create.step" XML request; onComplete parses the
 * reply and either shows its dialogs or feeds its properties to the dialog still open. Dialog
 * results arrive in onResult, which reschedules the task for the next step, carrying the first
 * reply's transaction id and the shown dialog's properties.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LicenseRequestTask extends BackgroundTask implements ResultCallback {
	private String contentId;
	private String groupId;
	private String transactionId;
	private String responseData;
	private DialogParser licenseResponse;
	private DialogParser pendingResponse;
    private LicenseClient requestBuilder = new LicenseClient();
    public String magic = null;
    
    public LicenseRequestTask(){}
	
	/**
	 * The two ids exclude each other; whichever setter ran last decides what is requested.
	 */
	public void setContentId(String contentId) {
		reset();
		this.contentId = contentId;
		this.groupId = null;
		TaskExecutor.execute(this, 124);
	}

	public void setGroupId(String groupId) {
		reset();
		this.contentId = null;
		this.groupId = groupId;
		TaskExecutor.execute(this, 124);
	}

	@Override
	public void onStart() {
		GuiMaster.getInstance().updateWaitDialog("Suche Lizenzen...");
	}

	@Override
	public void execute() throws IOException {

		LicenseRequestXml xmlRequest = new LicenseRequestXml("lic.create.step");
		if(magic!=null) {
			xmlRequest.setMagicParam(magic);
		}
		if(contentId!=null){
			xmlRequest.setContentIdParam(contentId);
		}
		if(groupId!=null){
			xmlRequest.setGroupIdShort(groupId);
		}
		if(transactionId!=null){
			xmlRequest.setTransactionId(transactionId);
		}
		// Properties from the last shown dialog fill in any parameter not already set above.
		if (licenseResponse!=null) {
			mergeParams(licenseResponse.properties, xmlRequest.getParams(), false);
		}
		StringBuffer xml = new StringBuffer();
		xmlRequest.writeXml(xml);
		responseData = requestBuilder.requestLicense(xml.toString());
	}
	
    protected DialogParser parseResponse() throws IOException, ParserConfigurationException, SAXException {
        DialogParser parser = null;
        if (responseData!=null) {
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(responseData.getBytes());
            return new DialogParser(xmlStream);
        }
        return parser;
    }

    @Override
    public void onComplete() {
    	try {
    		GuiMaster.getInstance().updateWaitDialog(null);
    		
    		if(error!=null)
    			throw error;
    		DialogParser parser= parseResponse();
    		// Only the first reply's transaction id is kept, so later steps stay in the same
    		// transaction.
    		if (transactionId == null) {
            	transactionId = parser.getTransactionId();
    		}
    		if (parser.getDialogCount() > 0 ) {
            	licenseResponse = parser;
        		if(pendingResponse != null){
        			pendingResponse.hideDialog();
        			pendingResponse = null;
        		}
            	licenseResponse.showDialog(this, licenseResponse.properties);
            }
        	else{
        		if (pendingResponse != null  ) {
                    pendingResponse.applyProperties(parser.getProperties());
                }
        	}
    	} catch (Throwable e) {
    		AppLog.logFailure("0164 Fehler beim Lizenz beziehen!",e);
    	}
    }

	/**
	 * A result holding "error" cancels the exchange, and none continues past the last dialog.
	 * Event 0 starts a fresh step; event 2 keeps the current dialog pending so the next reply's
	 * properties update it; other ids do nothing.
	 */
	@Override
	public void onResult(int eventid, PropertyTable result) {
		if(result != null) {
			Object error = result.get("error");
			if (error != null ) {
				AppLog.logDeviceError("Abgebrochen!");
				return;
			}else if (licenseResponse.isLastDialog()) {
				return;
			}
		}
		switch (eventid) {
		case 0:
			pendingResponse = null;
			reset();
			TaskExecutor.execute(this, 124);
			break;
		case 2:
			pendingResponse = licenseResponse;
			reset();
			TaskExecutor.execute(this, 124);
			break;
		}
	}

	
	/**
	 * Copies each entry of ht1 into ht2, keeping existing ht2 values unless override is set: ht1
	 * {a=1,b=2} into ht2 {a=9} without override gives {a=9,b=2}.
	 */
	public void mergeParams(PropertyTable ht1, PropertyTable ht2, boolean override) {
		
		for (Enumeration e = ht1.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			Object v = ht1.get(k);
			
			Object u = ht2.get(k);
			
			if(u != null){
				if(override){
					ht2.remove(k);
					ht2.put(k, v);
				}
			}
			else{
				ht2.put(k, v);
			}
		}
	}
	
	
	
}
