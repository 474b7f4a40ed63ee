/*
 * Imports a license from a file whose first line holds the license as hex text: the line is
 * decoded and the bytes are passed to LicenseManager.extractLicenseString.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class LicenseFileImporter extends FileTask {
	final LicenseManager owner;
	private final LicenseManager lizenzOwner;

	LicenseFileImporter(LicenseManager owner, String fileName, int mode, LicenseManager licen) {
		 super(fileName,mode);
		 this.owner = owner;
		 this.lizenzOwner= licen;
	 }
	 
	 @Override
	 protected void process(InputStream in, OutputStream out, Object refData) {
		 try {
			 LineReader r = new LineReader(in);
			 String l = r.readLine();
			 byte[] data = StringUtil.hexToBytes(l);
			 r.close();
			 String err = lizenzOwner.extractLicenseString(data);
			 // A null result means the decoded data did not pass validation; read and import
			 // errors are logged below rather than thrown.
			 if(err==null) {
				AppLog.logError("Keine gültige Lizenz! \""+l+"\"");
			 }
		 } catch (Exception e) {
			 AppLog.logErrorWithCause("Fehler beim Lizenz Importieren!",e);
		 }
	 }

}
