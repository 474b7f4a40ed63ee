/*
 * Background step of the map picker. It filters the chosen map with the selected message and marks
 * that message hidden. On success it resets the management dialog state; otherwise it logs the
 * error.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;

class PositionMapTask extends BackgroundTask{

	final MapSelectionList list;
	final ItemRenderer map;
	
	PositionMapTask(MapSelectionList list,ItemRenderer map){
		this.list=list;
		this.map=map;
	}
	
	@Override
	public void execute(){
		NmsManagementDialog.getInstance()
			.filterItem(map,NmsManagementDialog.getItems(list.dialog)[list.index]);
		
		// set it to hidden
		NmsManagementDialog.getItems(list.dialog)[list.index].setHidden(true);
	}
	
	@Override
	public void onComplete(){
		if(error==null){
			NmsManagementDialog.getInstance().resetState();
		}else{
			AppLog.logFailure("0078 Positionieren fehlgeschlagen!",error);
		}
	}
}
