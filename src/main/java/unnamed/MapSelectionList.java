/*
 * Map picker for the message at index. A chosen map shows the waiting screen and runs
 * PositionMapTask in the background; a null choice goes straight back to the main list.
 */
package unnamed;

import fendelor.map.MapList;
import fendelor.nms.NmsManagementDialog;

public class MapSelectionList extends MapList{
	
	final NmsManagementDialog dialog;
	final int index;
	
	public MapSelectionList(NmsManagementDialog dialog,int index){
		this.dialog=dialog;
		this.index=index;
	}
	
	@Override
	public void onMapSelected(int index, ItemRenderer item){
		if(item != null){
			NmsManagementDialog.getInstance().showWaiting();
			// PositionMapTask reads this object's index field, not the index parameter, which
			// shadows it here.
			TaskExecutor.execute(new PositionMapTask(this,item));
		} else {
			goBack();
		}
	}
	public void goBack(){
		NmsManagementDialog.getInstance().showMainList();
	}
	
}
