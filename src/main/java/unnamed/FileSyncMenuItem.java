/*
 * Adds one "connect with PC" entry to the host's primary store. When that entry's action fires
 * with tag 1, it opens a PcConnectForm, which starts the FTP sync server. The host and instance
 * are static, so register must run before onAction or NetworkHelpListener touch them.
 */
package unnamed;

public class FileSyncMenuItem implements Callback{

	static App host;
	static FileSyncMenuItem instance;

	public static String getTitle(){
		return "FileSyncFtp";
	}
	
	private FileSyncMenuItem(){
		
	}
	
	public static void register(App host){
		FileSyncMenuItem.host=host;
		instance=new FileSyncMenuItem();
		
		FileSyncMenuItem.host.getPrimaryStore().register(
			"Mit PC verbinden",
			"load.png",
			instance,
			new Integer(1)
		);
		
		FileSyncMenuItem.host.getPrimaryStore().flush();
	}
	
	@Override
	public void onAction(Object tag){
		if(tag instanceof Integer){
			// Tag 1 matches the Integer passed at registration; other values and non-Integer tags
			// do nothing.
			switch(((Integer)tag).intValue()){
				case 1:
					try{
						new PcConnectForm().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}

		}
	}
	
}
