/*
 * Back callback: with no listener on the management dialog it returns to the main list; otherwise
 * it resets the dialog state.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;

public class NavigateBackAction extends ValueHolder{

	final NmsManagementDialog dialog;

	public NavigateBackAction(NmsManagementDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onChanged(){
		if(NmsManagementDialog.getListener(dialog)==null) NmsManagementDialog.getInstance().showMainList();
		else{
			NmsManagementDialog.getInstance().resetState();
		}
	}
}
