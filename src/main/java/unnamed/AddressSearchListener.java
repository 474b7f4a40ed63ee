/*
 * Item command handler that creates an address search dialog, whose result callback fills the
 * given send dialog, and then starts the search; any exception is only logged.
 */
package unnamed;

import fendelor.nms.NmsAdrSearchDialog;
import fendelor.nms.NmsSendDialog;

public class AddressSearchListener implements ItemCommandListener{
	
	final NmsSendDialog sendDialog;
	
	public AddressSearchListener(NmsSendDialog sendDialog){
		this.sendDialog=sendDialog;
	}
	
	@Override
	public void onItemCommand(Segment c, Item item){
		try{
			NmsAdrSearchDialog dialog=NmsAdrSearchDialog.create(new AddressSearchResultAction(this));
			dialog.startSearch();
		} catch (Exception e) {
			AppLog.logErrorWithCause("can't cerate NmsAdrSearchDialog",e);
		}
	}
}
