/*
 * Reads a packed entry and deciphers only its leading bytes, at most 512 of them, with one cipher
 * shared by every instance of the class. The constructor keys that shared cipher for the requested
 * mode and then resets it, so each new stream starts the cipher over. The single-byte, array and
 * whole-entry reads all count progress in the inherited bytesRead and stop deciphering once that
 * count passes the limit.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class CipherInputStream extends PackEntryStream {

	/**
	 * One cipher object and the last mode it was keyed for are shared by all streams, so keying
	 * state carries over from one stream to the next.
	 */
	private static ByteCipher sharedCipher = null;
	private static int lastMode = -1;

	private byte[] singleByte = new byte[1];
	/**
	 * Deciphering covers bytes whose position in the entry is below this limit.
	 */
	private int limit = 512;
	private ByteCipher cipher = null;

	public CipherInputStream(DataInputStream is, int mode, byte[] keyBlock,
			int alt) {
		stream = is;
		cipher = createCipher(mode, keyBlock, alt);
		cipher.reset();
	}

	/**
	 * Modes 1 and 4 re-key only when the previous stream used a different mode; mode 3 passes the
	 * cipher and key block to the license cache; any other mode yields null.
	 */
	private static ByteCipher applyMode(ByteCipher cipher, int mode, byte[] keyBlock, int alt) {
		int oldMode = lastMode;
		lastMode = mode;
		switch (mode) {
		case 1:
			if (oldMode != 1) {
				cipher.setKey(KeyCipher.createKeyBlock(null, 0).key, 0);
			}
			break;
		case 3:
			cipher = (ByteCipher) LicenseManager.getInstance()
					.updateLicenseCache(cipher, keyBlock);
			break;
		case 4:
			if (oldMode != 4) {
				cipher.setKey(KeyCipher.createKeyBlock(keyBlock, 0).key, 0);
			}
			break;
		default:
			cipher = null;
		}
		return cipher;
	}

	/**
	 * Creates the shared cipher on first use and returns that same instance in every case;
	 * exceptions thrown while keying are discarded.
	 */
	private static ByteCipher createCipher(int mode, byte[] keyData, int alt) {
		if (sharedCipher == null) {
			sharedCipher = new ByteCipher();
		}
		try {
			applyMode(sharedCipher, mode, keyData, alt);
		} catch (Exception e) {
		}
		return sharedCipher;
	}

	public CipherInputStream(int mode, byte[] block, int alt) {
		this(null, mode, block, alt);
	}

	@Override
	public int read() throws IOException {
		int v = -1;
		if (bytesRead < length) {
			v = stream.read();
			if (v != -1) {
				if ((limit <= 0) || (bytesRead < limit)) {
					singleByte[0] = (byte) v;
					cipher.process(singleByte, 0, 1);
					v = singleByte[0] & 0xFF;
				}
				bytesRead++;
			}
		}
		return v;
	}

	@Override
	public int read(byte[] b, int off, int bytesToRead) throws IOException {
		int bytesRead = -1;
		if (this.bytesRead < length) {
			int remaining = length - this.bytesRead;
			if (bytesToRead > remaining) {
				bytesToRead = remaining;
			}
			bytesRead = stream.read(b, off, bytesToRead);
			if (bytesRead > 0) {
				// Deciphers only up to the limit: with 500 bytes already read and 100 new bytes,
				// limit minus 500 gives 12, so only the first 12 of them pass through the cipher.
				int cipherBytes =
						(limit < 0 ? -1 : limit - this.bytesRead);
				if (limit < 0 || cipherBytes >= bytesRead) {
					cipherBytes = bytesRead;
				}
				if (cipherBytes > 0) {
					cipher.process(b, off, cipherBytes);
				}
				this.bytesRead += bytesRead;
			}
		}
		return bytesRead;
	}

	@Override
	public byte[] readAll() throws IOException {
		// Uses already buffered data if present, otherwise reads the rest, and deciphers only the
		// part that still lies before the limit.
		byte[] b = (data == null ? super.readAll() : data);
		int cipherBytes = b.length;
		// nur die Bytes bis zur Grenze werden entschlüsselt
		if ((limit >= 0) && (limit - bytesRead < cipherBytes)) {
			cipherBytes = limit - bytesRead;
		}
		if (cipherBytes > 0) {
			cipher.process(b, 0, cipherBytes);
		}
		bytesRead += b.length;
		return b;
	}
}
