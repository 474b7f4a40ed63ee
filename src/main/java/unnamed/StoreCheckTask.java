/*
 * Follow-up to LoadStoreTask that checks in the background whether contacts can be read. If they
 * can, it asks the management dialog to load again, but only while that dialog is still on screen;
 * errors are logged.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;

class StoreCheckTask extends BackgroundTask{

	final LoadStoreTask parent;
	boolean storeAvailable=false;

	StoreCheckTask(LoadStoreTask parent){
		this.parent=parent;
	}

	@Override
	public void execute(){
		storeAvailable=NmsMessage.getContacts()!=null;
	}
	
	@Override
	public void onComplete(){
		if(error==null){
			if(storeAvailable){
				// Nothing is reloaded if another screen is current by the time the check finishes.
				if(GuiMaster.getDisplay().getCurrent()==NmsManagementDialog.getInstance()){
					NmsManagementDialog.getInstance().requestLoad(36863,true);
				}
			}
		}else{
			AppLog.logFailure("0077 Konnte NMS store nicht öffnen",error);
		}
	}
}
