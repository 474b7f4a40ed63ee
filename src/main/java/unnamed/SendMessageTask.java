/*
 * Background task that sends the text from the send dialog. With more than one address in the
 * list, it builds one message per entry that passes the address choice check and has a non-empty
 * address. Phone numbers are forced into the queued state and email addresses into the sent state.
 * Otherwise it sends one message addressed from the email or number field. onComplete clears the
 * sending state, then shows a too-long alert for a negative result or notifies the listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import fendelor.nms.NmsSendDialog;

public class SendMessageTask extends BackgroundTask{

	final NmsSendDialog dialog;
	final String text;
	final Vector addressList;
	int result=0;

	public SendMessageTask(NmsSendDialog dialog,String text){
		this.dialog=dialog;
		this.text=text;
		// The list reference is taken at construction, so a later setAddressList on the dialog
		// does not change what this task sends to.
		addressList=NmsSendDialog.getAddressList(dialog);
	}

	@Override
	public void execute() throws IOException,InterruptedException,LocalizedException{
		if(addressList!=null&&addressList.size()>1){
			// multiple
			// create individual messages
			// iterate to see if item is selected
			int len=addressList.size();
			// The loop stops at the first negative result, so recipients after an over-long send
			// are skipped.
			for(int i=0;i<len&&result>=0;i++){
				if(NmsSendDialog.getAddressChoice(dialog).b(i)){
					Recipient recipient=(Recipient)addressList.elementAt(i);
					if(recipient.address!=null&&recipient.address.length()>0){
						if(!recipient.isEmail()){					
							NmsMessage message=new NmsMessage(
										NmsSendDialog.getFlags(dialog),
										null,
										recipient.address,
										text,
										NmsSendDialog.getLocation(dialog)
										);
							// For phone numbers sent is swapped for queued; the email branch below
							// does the reverse.
							if(message.isSent()){
								message.setSent(false);
								message.setQueued(true);
							}
							result=message.send();
						}else{
							NmsMessage message=new NmsMessage(
										NmsSendDialog.getFlags(dialog),
										null,
										recipient.address,
										text,
										NmsSendDialog.getLocation(dialog)
										);
							if(message.isQueued()){
								message.setQueued(false);
								message.setSent(true);
							}
							result=message.send();
						}
					}
				}
			}
		}else{
			NmsMessage message=new NmsMessage(
						NmsSendDialog.getFlags(dialog),
						null,
						null,
						text,
						NmsSendDialog.getLocation(dialog)
						);
			// The sent flag picks the address field or the number field, each trimmed.
			if(message.isSent()){
				message.setAddress(NmsSendDialog.getAddressField(dialog).t_().trim());
			}else{
				message.setAddress(NmsSendDialog.getNumberField(dialog).t_().trim());
			}
			result=message.send();
		}
		Thread.sleep(100);
	}
	
	@Override
	public void onComplete(){
		NmsSendDialog.setSending(dialog,false);
		if(error==null){
			// a negative result means the message is too long
			if(result<0){
				NmsSendDialog.getInstance().buildItems();
				Dialogs.showAlert("NMS","Nachricht zu lange! "+result);
			}else{
				NmsSendDialog.getListener(dialog).onChanged();
			}

		}else{
			error.printStackTrace();
			// On error the listener is notified as on success, and the failure is also printed and
			// logged.
			NmsSendDialog.getListener(dialog).onChanged();
			AppLog.logFailure("0079 NMS Send Error",error);
		}
		
		
	}
	
}
