/*
 * Decodes a license request from bytes: the whole buffer is decrypted with crypt, then read field
 * by field in a fixed order, using wrapInput from CryptoBase. hasContent reports whether the
 * 20-byte content id has any non-zero byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseRequest extends CryptoBase {
	public int protocolVersion= 30001;

	public int deviceType = 0;
	public byte requestType = 0;
	public byte requestSubtype = 0;
	public int timestamp = 0;
	public String clientName="";

	protected LicenseRequest() {
	}
	
	public boolean hasContent(){
		boolean result = false;
		// A null content id, or one with only zero bytes, counts as no content.
		if(licenseContentId!=null){
			for (int i = 0; i < licenseContentId.length; i++) {
				if(licenseContentId[i]!=0){
					result=true;
					break;
				}
			}
		}
		return result;
	}
	
	public byte[] deviceId = null;
	public byte[] licenseContentId = null;
	public byte[] signature = null;
	public int checksum=0;

	public LicenseRequest(byte[] requestData) throws IOException {
		// crypt works on and returns the given array, so requestData itself ends up decrypted.
		byte[] data = crypt(false,requestData,0,requestData.length,null);
		InputStream in = new ByteArrayInputStream(data);
		readFromStream(in);

	}

	/**
	 * Field order: short version, int device type, one byte each for request type and subtype, int
	 * timestamp, UTF client name, then 20 bytes each of device id, content id and signature, and
	 * an int checksum. Any read error is rethrown unchecked with a prefixed message.
	 */
	protected void readFromStream(InputStream stream) throws IOException {
		try {
			try {
	       		DataInputStream in = wrapInput(stream);
	        	protocolVersion  = in.readShort();
	        	deviceType  = in.readInt();
	        	requestType = in.readByte();
	            requestSubtype = in.readByte();
		    	timestamp = in.readInt();
		    	deviceId = new byte[20];
		    	licenseContentId = new byte[20];
		    	signature = new byte[20];
		    	clientName=in.readUTF();
				in.read(deviceId);
				in.read(licenseContentId);
		    	in.read(signature);
		    	checksum = in.readInt();
			} catch (Exception e) {
				throw new Exception("LicenseRequest.fromStream "+e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	

	public static byte[] crypt(boolean encrypt, byte[] data, int offset, int len, byte[] iv) {
		byte[] key = new byte[20];
		key = AltKeyCipher.scrambleAlt(key);
		ByteCipher bc = new ByteCipher();
		bc.setKey(key,0x00000000);
		if(encrypt){
			bc.process(data,offset,len);
		}else{
			bc.process(data,offset,len);
		}
		return data;
	}

	// Lets checked exceptions pass through methods that do not declare them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
