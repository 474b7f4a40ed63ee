/*
 * Background task that loads the messages for the management dialog and then builds its list.
 * execute can reload the items matching index, and puts in a single demo message when nothing is
 * stored. onComplete turns each message into an icon-and-label menu entry, clears the busy state,
 * shows the dialog and may start a StoreCheckTask. On error it still clears busy and shows the
 * dialog, then logs the failure.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;

public
class LoadStoreTask extends BackgroundTask{
	
	final NmsManagementDialog dialog;
	final boolean reload;
	final int index;

	public LoadStoreTask(NmsManagementDialog dialog,boolean reload, int index){
		this.dialog=dialog;
		this.reload=reload;
		this.index=index;
	}
	
	@Override
	public void execute(){
		
		
		// Without reload the items already held by the dialog are reused; if none are held, the
		// demo entry below fills in.
		if(reload) NmsManagementDialog.setItems(dialog,NmsMessage.loadMatching(index));
		
		// default entry when the store is empty
		if(NmsManagementDialog.getItems(dialog)==null||NmsManagementDialog.getItems(dialog).length==0){
			NmsManagementDialog.setItems(dialog,
				new NmsMessage[]{
					new NmsMessage(
						257,
						"demo@app",
						"", // to
						"Meine erste NMS!", // message
						null) // location
				}
			);
		}
	}
	
	@Override
	public void onComplete(){
		if(error==null){
			for(int i=0;i<NmsManagementDialog.getItems(dialog).length;i++){
				// Icon choice: urgent and archived gives a_tenms.png, urgent only gives
				// a_tnms.png, not urgent but hidden gives ae_nms.png, and anything else gives
				// a_nms.png.
				BitmapImage image=
					NmsManagementDialog.getItems(dialog)[i].isUrgent()?
					(
						NmsManagementDialog.getItems(dialog)[i].isArchived()
						?ImageLoader.getImage("a_tenms.png")
						:ImageLoader.getImage("a_tnms.png")
					)
					:NmsManagementDialog.getItems(dialog)[i].isHidden()
					?ImageLoader.getImage("ae_nms.png")
					:ImageLoader.getImage("a_nms.png")
				;
				
				String fileName=NmsManagementDialog.getItems(dialog)[i].getFileName();
				// An empty file name adds nothing; otherwise the decoded name is appended after a
				// single space.
				if(fileName.length()>0){
					fileName=" "+NmsManagementDialog.decodeName(dialog,fileName);
				}
				
				// Falls back to the address when the message has no name.
				String name=
					(NmsManagementDialog.getItems(dialog)[i].name!=null)
					?NmsManagementDialog.getItems(dialog)[i].name
					:NmsManagementDialog.getItems(dialog)[i].address
				;
					
				dialog.appendEntry(
					new MenuItem(name+fileName,image)
				);
			}
			// Selection is only forced when the dialog holds more than one entry.
			if(dialog.getItemCount()>1){
				dialog.setSelectedIndex(0,true);
			}
			
			// The nmsFull flag is cleared before scheduling, so the contacts check is queued once
			// rather than on every load.
			if(!NmsMessage.isContactsLoaded()&&NmsMessage.nmsFull){
				NmsMessage.nmsFull=false;
				TaskExecutor.execute(new StoreCheckTask(this),101);
			}
			
			NmsManagementDialog.setBusy(dialog,false);
			GuiMaster.getDisplay().setCurrent(NmsManagementDialog.getInstance());
		}else{
			NmsManagementDialog.setBusy(dialog,false);
			GuiMaster.getDisplay().setCurrent(NmsManagementDialog.getInstance());
			AppLog.logFailure("0077 Konnte NMS store nicht öffnen",error);
		}
        
	}

}
