/*
 * Dialog action that sends a text message to a phone number, passing both through resolve first;
 * if this fails, the hint goes into the error message built by DialogAction.run.
 */
package unnamed;

import fendelor.nms.NmsManager;

class SendSmsAction extends DialogAction {

	private String message;
	private String phoneNr;
	
	public SendSmsAction( String title, String message, String phoneNr) {
		this.title = title;
		this.message = message;
		this.phoneNr = phoneNr;
		hint = "0166 Bitte stelle sicher, dass \"Einstellungen=>Kommunikation=>NMS verwenden\" auf  \"ein\" gesetzt ist, und dass die Programmrechte korrekt gesetzt sind.";
	}

	
	public void execute(){
		NmsManager.getInstance().sendTextAddressed( resolve( message), resolve( phoneNr), false);
	}
}
