/*
 * Holds one stored license record and converts it to and from the bytes kept in the license record
 * store. Fields come from a validated LicenseFile or are decoded from a record. Only the bytes
 * after the leading 20-byte content id go through crypt, so the content id stays as written and
 * record matching can use it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class License {

	public byte[] contentId;
	public byte[] licenseHash;
	public int version;
	public long startTime;
	public long endTime;
	
	public License(LicenseFile file) {
		contentId = file.licenseContentId;
		licenseHash = file.computeKey();
		version = file.checksum;
		startTime = file.deviceKey();
		this.endTime = file.getEndTime();
	}
	
	public License(byte[] data) throws IOException{
		data=LicenseFile.crypt(false,data,20,data.length-20, AltKeyCipher.getKey());
		DataInputStream in = LicenseFile.wrapInput(new ByteArrayInputStream(data));
		contentId = new byte[20];
		licenseHash = new byte[20];
		in.read(contentId);
		in.read(licenseHash);
		version = in.readInt();
		// Records without the two trailing longs leave both times at 0, which findLicense treats
		// as no time limit.
		try {
			this.startTime = in.readLong();
			this.endTime = in.readLong();
		}catch (Exception e) {}
	}
	
	public byte[] toBytes() throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = LicenseFile.wrapOutput(bos);
		dos.write(contentId);
		dos.write(licenseHash);
		dos.writeInt(version);
		dos.writeLong(startTime);
		dos.writeLong(endTime);
		byte[] data = bos.toByteArray();
		data=LicenseFile.crypt(true,data,20,data.length-20, AltKeyCipher.getKey());
		return data;
	}
	
}
