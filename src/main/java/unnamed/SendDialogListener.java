package unnamed;

import fendelor.nms.NmsSendDialog;

public class SendDialogListener implements ItemStateListener{
			
	final NmsSendDialog dialog;
	
	public SendDialogListener(NmsSendDialog dialog){
		this.dialog=dialog;
	}
	
	@Override
	public void onItemStateChanged(Item item){
		if(NmsSendDialog.getTypeGroup(dialog)!=null&&NmsSendDialog.getTypeGroup(dialog)==item){
			// Index 0 sets the SMS flags and 1 the email flags; 2 uses the SMS clear and adds 5.
			// Items are rebuilt because the fields depend on the type.
			switch(NmsSendDialog.getTypeGroup(dialog).c()){
				case 0:
					NmsSendDialog.clearFlags(dialog,-3);
					NmsSendDialog.addFlags(dialog,1);
				break;
				case 1:
					NmsSendDialog.clearFlags(dialog,-2);
					NmsSendDialog.addFlags(dialog,2);
				break;
				case 2:
					NmsSendDialog.clearFlags(dialog,-3);
					NmsSendDialog.addFlags(dialog,5);
				break;
			}
			dialog.buildItems();
		}else if(NmsSendDialog.getHelpGroup(dialog)!=null&&NmsSendDialog.getHelpGroup(dialog)==item){
			// Toggling overwrites whatever text was typed.
			if(NmsSendDialog.getHelpGroup(dialog).b(0)){
				NmsSendDialog.getMessageField(dialog).setString("Hilferuf");
			}else{
				NmsSendDialog.getMessageField(dialog).setString("");
			}
			dialog.refresh();
		}
	}
}
