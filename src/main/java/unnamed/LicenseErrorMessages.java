/*
 * Maps the license status codes "#0136" to "#0139" to German user messages; any other code yields
 * null.
 */
package unnamed;

final class LicenseErrorMessages extends StringUtil{

	LicenseErrorMessages() {
		super();
	}
	@Override
	public  String getErrorMessage(String err) {
		String msg = null;
		// err must not be null, since equals is called on it.
		if(err.equals("#0136")) {
			msg ="0136 Keine Lizenz gefunden!";
		}else if (err.equals("#0137")) {
	    	msg = "0137 Lizenzen Freigabe fehlgeschlagen.\nBitte wende dich an support@vendor.example";
	    }else if (err.equals("#0138")) {
	    	msg = "0138 Lizenzen Freigabe fehlgeschlagen.\nMax Anzahl erreicht.\nBitte wende dich an support@vendor.example";
	    }else if (err.equals("#0139")) {
	    	msg = "0139 Lizenz erfolgreich freigegeben.\nSie können die Lizenz nun von einem anderen Telefon anfordern!";
	    }
	    return msg;
	}
	
}
