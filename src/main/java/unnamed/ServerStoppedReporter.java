/*
 * Runnable, posted through GuiMaster by the server callback's onError, that logs the exception as
 * the FTP server having stopped.
 */
package unnamed;

class ServerStoppedReporter implements Runnable{
	final FtpServerCallback server;
	final Exception error;

	ServerStoppedReporter(FtpServerCallback server,Exception error){
		this.server=server;
		this.error=error;
	}

	@Override
	public void run(){
		AppLog.logFailure("FTP-Server gestoppt!",error);
	}

}
