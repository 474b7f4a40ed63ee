package unnamed;

class ServerAddressUpdater implements Runnable{
	final FtpServerCallback server;
	final String ip;

	ServerAddressUpdater(FtpServerCallback server,String ip){
		this.server=server;
		this.ip=ip;
	}

	@Override
	public void run(){
		try{
			// Waits one second first; any exception, such as an interruption, is ignored and the
			// update still runs.
			Thread.sleep(1000);
		}catch(Exception e){
		}
		//show link
		server.form.setTicker(null);
		if(server.form.addressField!=null){
			server.form.addressField.setString("ftp://"+ip+":"+PcConnectForm.port);
		}
		if(ip==null||ip.equals("127.0.0.1")){
			Dialogs.showChoiceAlert(
				"Kein gültiges Netzwerk",
				"Es wurde kein gültiges Netzwerk gefunden, wahrscheinlich ist dein Telefon nicht mit einem WLan verbunden.",
				new Segment[]{Dialogs.btnHelp,Dialogs.btnCancel},
				new NetworkHelpListener(this)
			);
		}
	}
}
