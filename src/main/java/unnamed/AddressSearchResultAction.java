/*
 * Callback run when the address search finishes: it stores the result list on the send dialog and
 * fills the recipient controls from it. A single result goes straight into the email or phone
 * field and sets the matching type flags. Several results fill the choice list instead, and a null
 * list leaves the fields untouched. The send dialog is refreshed in every case.
 */
package unnamed;

import fendelor.nms.NmsAdrSearchDialog;
import fendelor.nms.NmsSendDialog;

class AddressSearchResultAction extends ValueHolder {
	
	final AddressSearchListener parent;

	AddressSearchResultAction(AddressSearchListener parent){
		this.parent=parent;
	}

	@Override
	public void onChanged(){
		
		// fill recipient and flags
		
		NmsAdrSearchDialog dialog=(NmsAdrSearchDialog)getValue();
		NmsSendDialog.setAddressList(parent.sendDialog,dialog.getResults());
		
		if(NmsSendDialog.getAddressList(parent.sendDialog)!=null){
			if(NmsSendDialog.getAddressList(parent.sendDialog).size()==1){
				// fill field
				Recipient r=(Recipient)NmsSendDialog.getAddressList(parent.sendDialog).elementAt(0);
				// Any address containing a dot counts as email; type index 1 is email and 0 is
				// SMS, the same mapping SendDialogListener uses.
				if(r.isEmail()){
					// email
					NmsSendDialog.getTypeGroup(parent.sendDialog).setSelectedIndex(1,true);
					NmsSendDialog.getAddressField(parent.sendDialog).setString(r.address);
					
					// clear flags
					NmsSendDialog.clearFlags(parent.sendDialog,-2);
					NmsSendDialog.addFlags(parent.sendDialog,2);
				}else{ // phone
					// sms				
					NmsSendDialog.getTypeGroup(parent.sendDialog).setSelectedIndex(0,true);
					// Example: "+12345" is written as "0012345".
					if(r.address.startsWith("+")){
						// translate to 00 prefix
						NmsSendDialog.getNumberField(parent.sendDialog).setString("00"+r.address.substring(1));
					}else{
						NmsSendDialog.getNumberField(parent.sendDialog).setString(r.address);
					}
					
					// clear flags
					NmsSendDialog.clearFlags(parent.sendDialog,-3);
					NmsSendDialog.addFlags(parent.sendDialog,1);
				}
				
			}else if(NmsSendDialog.getAddressList(parent.sendDialog).size()>1){
				// fill choice
				NmsSendDialog.getAddressChoice(parent.sendDialog).s_();
				// The choice list is rebuilt from the current list, one entry per recipient,
				// labelled by name.
				int len=NmsSendDialog.getAddressList(parent.sendDialog).size();
				for(int i=0;i<len;i++){
					Recipient r=(Recipient)NmsSendDialog.getAddressList(parent.sendDialog).elementAt(i);
					NmsSendDialog.getAddressChoice(parent.sendDialog).a(r.name, null);
					// Each entry is selected as it is added, so all results start out chosen.
					NmsSendDialog.getAddressChoice(parent.sendDialog).setSelectedIndex(i,true);
				}
			}
		}
		NmsSendDialog.getInstance().refresh();
	}
	

}
