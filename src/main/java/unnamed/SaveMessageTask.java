/*
 * Background task that writes the send dialog's current contents into a message and saves it. An
 * existing message is updated; otherwise a new one is created with the dialog's flags and
 * location. When done it notifies the dialog's listener and logs any error.
 */
package unnamed;

import fendelor.nms.NmsSendDialog;

public class SaveMessageTask extends BackgroundTask{

	final NmsSendDialog dialog;
	
	public SaveMessageTask(NmsSendDialog dialog){
		this.dialog=dialog;
	}
	
	@Override
	public void execute(){
		// save changes
		NmsMessage message;
		if(NmsSendDialog.getMessage(dialog)!=null){
			message=NmsSendDialog.getMessage(dialog);
		}else{
			message=new NmsMessage(NmsSendDialog.getFlags(dialog),null,null,null,NmsSendDialog.getLocation(dialog));
		}
		message.setFlags(
			(short)NmsSendDialog.getFlags(dialog)
		);
		// The sent flag picks the address source: the address field when set, the number field
		// otherwise.
		if(message.isSent()){
			message.setAddress(NmsSendDialog.getAddressField(dialog).t_());
		}else{
			message.setAddress(NmsSendDialog.getNumberField(dialog).t_());
		}
		message.setArchived(
			NmsSendDialog.getHelpGroup(dialog).b(0)
		);
		StringBuffer sb=new StringBuffer(NmsSendDialog.getMessageField(dialog).t_());
		if(message.isArchived()){
			String[] channels=dialog.getTemplateTexts();
			// either keep the list on the message or...
			if(message.isUrgent()){
				message.channels=channels;
			}else if(channels!=null&&channels.length>0){
				// ...append it to the text as (a,b,c)
				sb.append('(');
				for(int i=0;i<channels.length;i++){
					if(channels[i]!=null&&channels[i].length()>0){
						sb.append(channels[i]);
						sb.append(',');
					}
				}
				if(sb.charAt(sb.length()-1)=='('){
					sb.setLength(sb.length()-1);
				}else{
					sb.setCharAt(sb.length()-1, ')');
				}
			}
		}
		message.setMessage(sb.toString());
		message.save();
	}
	
	@Override
	public void onComplete(){
		NmsSendDialog.getListener(dialog).onChanged();
		if(error!=null){
			AppLog.logFailure("0080 NMS Save Error",error);
		}
	}
}
