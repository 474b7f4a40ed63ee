/*
 * FTP server subclass tied to a PcConnectForm. It closes the app logs when a file event concerns
 * navlog.txt, and posts runnables to the GUI thread that show the server address or report errors.
 */
package unnamed;

class FtpServerCallback extends FtpServer2{
	final PcConnectForm form;

	FtpServerCallback(PcConnectForm parent){
		this.form=parent;
	}

	@Override
	public void onFileEvent(final String file){
		// Substring match, so any path containing navlog.txt triggers the close.
		if(file.indexOf("navlog.txt")>=0){
			// close file here
			System.out.println("closing logfile!");
			AppLog.closeLogs();
		}
	}
	
	@Override
	public void onError(final Exception e){
		GuiMaster.postRunnable(new ServerStoppedReporter(this,e));
	}
	
	@Override
	public void serve(){
		try{
			final String ip=getLocalIp();
			// The lookup runs here, but the form is updated through the GUI thread.
			GuiMaster.postRunnable(new ServerAddressUpdater(this,ip));
		} catch (Exception e) {
			GuiMaster.postRunnable(new ServerIpErrorReporter(this,e));
		}
	}
}
