/*
 * Value-change callback that, when fired, switches the management dialog singleton back to its
 * main list.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;

public class BackAction extends ValueHolder{

	final NmsManagementDialog dialog;

	public BackAction(NmsManagementDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onChanged(){
		NmsManagementDialog.getInstance().showMainList();
	}
}
