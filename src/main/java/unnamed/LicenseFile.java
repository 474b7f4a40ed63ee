/*
 * Turns an encrypted license blob into fields: it first applies the inherited crypt step, then an
 * RSA public-key block operation, then parses the result. The inherited fields come first,
 * followed by a UTF text entry and a 20-byte digest. The text can carry two little-endian seconds
 * values, which are converted to milliseconds. A 20-byte key is derived by XOR-ing the digest with
 * the device type, the installation id and a second stored key. Validity requires a matching id, a
 * matching stored key and an accepted client name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class LicenseFile extends LicenseRequest {
	static int bufferSize = 128;
	static BigInteger modulus = new BigInteger(
			"00AA4A87C01AD0D378DDBA2797E2B8816ABCDB5AB1D94EBACC90EB90DA4C0343495294CB80C86620CC44E25A3DF37D78A4F1914C2E6345E4EE2590DD3DD77873CF61D56C75E8053F061833D939587B7E2258E2BD170E6284D4CFFE0A893940BECE6AF1CA84CCF806D263658F8A38FF9797C4C1FDA5216F33D4158B28B6FCA6140B",
			16);
	static BigInteger publicExponent = new BigInteger("71AEFF11", 16);

	public byte[] digest = new byte[20];
	public String entryText = "";

	public LicenseFile(byte[] data) throws IOException {
		// If the RSA step throws, the bytes from crypt are parsed unchanged.
		byte[] enc = crypt(false, data, 0, data.length, null);
		byte[] plain = decryptBlock(enc, 0, enc.length);
		readFromStream(new ByteArrayInputStream(plain));
	}

	public static byte[] xorDigest(byte[] value, byte[] mask) {
		byte[] result = new byte[20];
		for (int i = 0; i < 20; i++) {
			result[i] = (byte) (value[i] ^ mask[i]);
		}
		return result;
	}

	/**
	 * Reads the four characters after the "#00#" prefix; for example, low bytes 0x10,0,0,0 give
	 * 16, which becomes 16000.
	 */
	public long deviceKey() {
		if (entryText.startsWith("#00#")) {
			return 1000L * padString(entryText, "#00#".length() + 0);
		}
		return 0L;
	}

	/**
	 * Reads the four characters after the first value, starting at index 8.
	 */
	public long getEndTime() {
		if (entryText.startsWith("#00#")) {
			return 1000L * padString(entryText, "#00#".length() + 4);
		}
		return 0L;
	}

	@Override
	protected void readFromStream(InputStream is) throws IOException {
		super.readFromStream(is);
		DataInputStream dis = wrapInput(is);
		entryText = dis.readUTF();
		// A single read call may fill fewer than 20 bytes.
		dis.read(digest);
	}

	/**
	 * Each XOR works on 20-byte arrays; expandKey repeats an int five times to reach that length.
	 */
	public byte[] computeKey() {
		return xorDigest(
				xorDigest(xorDigest(digest, expandKey(deviceType)),
						expandKey(NavbrInfoWriter.getOrCreateId())),
				AltKeyCipher.getKey());
	}

	/**
	 * A timestamp of 0 matches any installation id, and the client name "xxxxx" matches any patch
	 * info.
	 */
	public boolean isValid() {
		return ((timestamp == 0) || (timestamp == NavbrInfoWriter
				.getOrCreateId()))
				&& (bytesEqual(AltKeyCipher.getKey(), deviceId))
				&& ((clientName.equals("xxxxx")) || (NavbrInfoWriter
						.readPatchInfo().equals(clientName)));
	}

	private static boolean bytesEqual(byte[] a, byte[] b) {
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public byte[] decryptBlock(byte[] data, int offset, int len) {
		try {
			RsaKeyData rsaKeyData = new RsaKeyData(false, modulus, publicExponent);

			AsymmetricBlockCipher rsaEngine = new RsaEngine();
			rsaEngine.init(true, rsaKeyData);
			data = rsaEngine.processBlock(data, offset, len);
		} catch (Exception e) {
		}
		return data;
	}

	public static byte[] expandKey(int i) {
		return toByteArray(new int[] { i, i, i, i, i });
	}

	/**
	 * Assembles the first four bytes in little-endian order.
	 */
	private static int bytesToInt(byte[] data) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result ^= (data[i] & 0xFF) << i * 8;
		}
		return result;
	}

	public static byte[] toByteArray(int[] data) {
		byte[] output = new byte[data.length * 4];
		for (int i = 0; i < output.length; i++) {
			output[i] = 0;
		}
		for (int i = 0; i < data.length; i++) {
			output[(i * 4 + 0)] = ((byte) (data[i] >>> 0));
			output[(i * 4 + 1)] = ((byte) (data[i] >>> 8));
			output[(i * 4 + 2)] = ((byte) (data[i] >>> 16));
			output[(i * 4 + 3)] = ((byte) (data[i] >>> 24));
		}
		return output;
	}

	/**
	 * Keeps only the low byte of each character, so characters above 255 lose their high bits.
	 */
	private static int padString(String source, int pos) {
		byte[] data = new byte[4];
		for (int i = 0; i < data.length; i++) {
			data[i] = ((byte) source.charAt(pos + i));
		}
		return bytesToInt(data);
	}
}
