/*
 * Handles the buttons of the no-network alert. Both buttons stop the PC connection form. The help
 * button also asks the platform to open the help page and logs any failure.
 */
package unnamed;

class NetworkHelpListener implements CommandListener{
	final ServerAddressUpdater updater;

	NetworkHelpListener(ServerAddressUpdater parent){
		this.updater=parent;
	}

	@Override
	public void commandAction(Segment c, ScreenItem s){
		if(c==Dialogs.btnHelp){
			try{
				// The form is stopped before the request, so a failing request still leaves the
				// server stopped.
				updater.server.form.stop();
				FileSyncMenuItem.host.getMidlet().platformRequest(
					"http://help.example/mobile_connectwithnetwork.html"
				);
			}catch(Exception e){
				AppLog.logFailure("Fehler beim Öffnen der Hilfe!",e);
			}
		}else{
			updater.server.form.stop();
		}
	}
}
