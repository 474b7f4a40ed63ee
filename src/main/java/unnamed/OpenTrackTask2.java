/*
 * Background task that points the map list at the stored location of the message at index, using
 * the dialog's renderer. On success it refreshes the list; otherwise it logs the failure.
 */
package unnamed;

import fendelor.map.MapList;
import fendelor.nms.NmsManagementDialog;

public class OpenTrackTask2 extends BackgroundTask {

	final NmsManagementDialog dialog;
	final int index;
	final MapList list;
	
	public OpenTrackTask2(NmsManagementDialog dialog,int index,MapList list){
		this.dialog=dialog;
		this.index=index;
		this.list=list;
	}
	
	@Override
	public void execute(){
		int index=this.index;
		// Assumes the dialog's items are loaded and that index lies within them.
		list.setLocation(NmsManagementDialog.getItems(dialog)[index].getLocation(),dialog.getRenderer());
	}
	
	@Override
	public void onComplete(){
        if(error==null){
			list.refresh();
		}else{
			AppLog.logFailure("0096 Open track failed!",error);
		}

	}
}
