/*
 * Reads a packed entry and changes only its first four bytes. In mode 1 they are XOR-ed with a
 * four-entry key; in any other mode they are replaced by the JPEG start bytes FF D8 FF E0. The
 * static helpers do the same to a whole array, and debug downloads in MapLoader call the XOR
 * helper.
 */
package unnamed;

import java.io.IOException;

public class XorInputStream extends PackEntryStream {

	private int mode;

	private static final int[] jpegMagic = { 255, 216, 255, 224 };

	private static final int[] xorKey = { 0, 0, 0, 0 };

	/**
	 * Counts the header bytes already handled, across all read calls, so only the stream's first
	 * four bytes are changed.
	 */
	private int keyPos = 0;

	public XorInputStream(int mode) {
		this.mode = mode;
	}

	/**
	 * Arrays shorter than four bytes are left untouched.
	 */
	public static void applyXorKey(byte[] data) {
		if (data.length >= xorKey.length) {
			data[0] = (byte) (data[0] ^ xorKey[0]);
			data[1] = (byte) (data[1] ^ xorKey[1]);
			data[2] = (byte) (data[2] ^ xorKey[2]);
			data[3] = (byte) (data[3] ^ xorKey[3]);
		}
	}

	public static void applyJpegMagic(byte[] data) {
		if (data.length >= xorKey.length) {
			data[0] = (byte) jpegMagic[0];
			data[1] = (byte) jpegMagic[1];
			data[2] = (byte) jpegMagic[2];
			data[3] = (byte) jpegMagic[3];
		}
	}

	@Override
	public int read() throws IOException {
		int b = -1;
		if (bytesRead < length) {
			b = stream.read();
			if (b != -1) {
				if (mode == 1) {
					if (keyPos < xorKey.length) {
						b ^= xorKey[keyPos++];
					}
				} else {
					if (keyPos < jpegMagic.length) {
						b = jpegMagic[keyPos++];
					}
				}
				bytesRead++;
			}
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int bytesProcessed = 0;
		int bytesRead = -1;
		if (this.bytesRead < length) {
			// Caps the request at the bytes left in the entry before reading.
			len = (int) Math.min(len, length - this.bytesRead);
			bytesRead = stream.read(b, off, len);
			if (bytesRead > 0) {
				this.bytesRead += bytesRead;
				if (mode == 1) {
					while (keyPos < xorKey.length && bytesProcessed < len) {
						b[off] ^= xorKey[keyPos++];
						bytesProcessed++;
						off++;
					}
				} else {
					while (keyPos < jpegMagic.length && bytesProcessed < len) {
						b[off] = (byte) jpegMagic[keyPos++];
						bytesProcessed++;
						off++;
					}
				}
			}
		}
		return bytesRead;
	}

	@Override
	public byte[] readAll() throws IOException {
		// Works on the whole buffer from its start, independent of keyPos.
		byte[] b = super.readAll();
		if (mode == 1) {
			applyXorKey(b);
		} else {
			applyJpegMagic(b);
		}
		return b;
	}
}
