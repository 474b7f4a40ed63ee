/*
 * Runnable, posted through GuiMaster, that logs the exception raised while looking up the server's
 * local IP.
 */
package unnamed;

class ServerIpErrorReporter implements Runnable{
	final FtpServerCallback server;
	final Exception error;

	ServerIpErrorReporter(FtpServerCallback server,final Exception error){
		this.server=server;
		this.error=error;
	}

	@Override
	public void run(){
		AppLog.logFailure("Finden der ServerIP!",error);
	}

}
