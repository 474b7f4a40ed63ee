/*
 * Value-change callback that returns the management dialog singleton to its main list, the same
 * effect as BackAction.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;

public class CloseAction extends ValueHolder{

	final NmsManagementDialog dialog;

	public CloseAction(NmsManagementDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onChanged(){
        NmsManagementDialog.getInstance().showMainList();
	}
    
}
