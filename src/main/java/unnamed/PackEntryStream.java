/*
 * Bounded input stream over one resource: a whole file, a byte array, or a slice of a
 * PackArchive's shared stream. Reads stop after length bytes, counted in bytesRead. For archive
 * slices, acquire takes the archive's inUse flag before the archive positions its stream, and
 * close adds bytesRead back to the archive's position, optionally closes the archive, and wakes
 * one waiter. File and byte sources instead close their own stream and connection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

import javax.microedition.io.file.FileConnection;

public class PackEntryStream extends InputStream {

	protected FileConnection connection;

	protected InputStream stream;

	protected DataInput dataInput;

	protected int bytesRead;

	protected boolean closeOwner;

	protected boolean opened;

	protected byte[] data;

	public PackArchive archive;

	/**
	 * Stays unbounded until setStream gives a real length.
	 */
	protected int length = Integer.MAX_VALUE;

	OutputStream output = null;

	// Waits up to four times for the shared archive to be released before taking it.
	public final void acquire(boolean closeOwner) throws IOException, InterruptedException {
		// A stream that is already open skips acquiring, so reusing an open stream keeps its
		// current lock.
		if (!opened) {
			synchronized (this.archive) {
				int counter = 4;
				while (archive.inUse && counter > 0) {
					archive.wait(4000);
					counter--;
				}
				// After four 4-second waits, the counter reaches zero and the call fails even if
				// the flag has since cleared.
				if (counter == 0) {
					throw new IOException("Stream timeout!");
				}
				archive.inUse = true;
			}
			opened = true;
			data = null;
			this.closeOwner = closeOwner;
		}
	}

	public final void openFile(FileConnection connection) throws IOException {
		if (connection.m()) {
			opened = true;
			closeOwner = true;
			this.connection = connection;
			data = null;
			setStream(connection.b(), (int) connection.g());
		}
	}

	public final void openBytes(byte[] data) {
		opened = true;
		closeOwner = true;
		this.connection = null;
		this.data = data;
		setStream(new DataInputStream(new ByteArrayInputStream(data)), data.length);
	}

	/**
	 * The stream must implement DataInput, since readInt and readUTF read through the cast
	 * reference.
	 */
	void setStream(InputStream stream, int length) {
		this.stream = stream;
		dataInput = (DataInput) stream;
		this.length = length;
	}

	public boolean hasNoStream() {
		return stream == null;
	}

	public boolean isInMemory() {
		return data != null;
	}

	public int read() throws IOException {
		int b = -1;
		if (bytesRead < length) {
			b = stream.read();
			if (b != -1) {
				++bytesRead;
			}
		}
		return b;
	}

	/**
	 * Requested length is clamped to what remains, so a slice never reads into the next archive
	 * entry.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		try {
			int result;
			if (bytesRead < length) {
				int remain = length - bytesRead;
				len = (len > remain) ? remain : len;
				result = stream.read(b, off, len);
				if (result > 0) {
					bytesRead += result;
				}
			} else {
				result = -1;
			}
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * In-memory sources return the backing array itself; otherwise exactly available() bytes are
	 * read, stopping early at end of stream.
	 */
	public byte[] readAll() throws IOException {
		byte[] result;
		if (data == null) {
			result = new byte[available()];
			int len = result.length;
			int off = 0;
			int i;
			while (off < len) {
				i = read(result, off, len - off);
				if (i < 0) {
					break;
				}
				off += i;
			}
		} else {
			result = data;
		}
		return result;
	}

	public final void close() {
		if (opened) {
			opened = false;
			// A data array or own connection means this stream is not an archive slice, so the
			// archive lock is left untouched.
			if (data != null || connection != null) {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (Exception ignore) {
				}
				try {
					if (connection != null) {
						connection.d();
					}
				} catch (Exception ignore) {
				}
				return;
			}
			synchronized (archive) {
				// Adding bytesRead keeps the archive's offset matching the shared stream, so the
				// next entry can be reached by a forward skip.
				archive.position += bytesRead;
				if (closeOwner) {
					archive.closeArchive();
				}
				archive.inUse = false;
				archive.notify();
			}
		}
	}

	public final void mark(int seekLimit) {
		stream.mark(seekLimit);
	}

	public final void reset() throws IOException {
		bytesRead = 0;
		stream.reset();
	}

	public final int available() {
		return length - bytesRead;
	}

	public final long skip(long count) throws IOException {
		if (count > length - bytesRead) {
			count = length - bytesRead;
		}
		long skippedBytes = stream.skip(count);
		bytesRead += (int) skippedBytes;
		return skippedBytes;
	}

	public final boolean markSupported() {
		return false;
	}

	/**
	 * Adds 4 to bytesRead but is not limited by length.
	 */
	public final int readInt() throws IOException {
		bytesRead += 4;
		return dataInput.readInt();
	}

	/**
	 * Decodes the length-prefixed modified UTF-8 format of DataInput.readUTF, with a fast path for
	 * a leading ASCII run. One-, two- and three-byte forms are accepted, and continuation bytes
	 * must match 10xxxxxx.
	 */
	public final String readUTF() throws IOException {
		int utflen = dataInput.readUnsignedShort();
		bytesRead += utflen + 2;
		byte[] bytearr = new byte[utflen];
		char[] chararr = new char[utflen];
		int c, char2, char3;
		int count = 0;
		int charCount = 0;
		dataInput.readFully(bytearr, 0, utflen);
		while (count < utflen) {
			c = bytearr[count] & 0xff;
			if (c > 127) {
				break;
			}
			count++;
			chararr[charCount++] = (char) c;
		}
		while (count < utflen) {
			c = bytearr[count] & 0xff;
			switch (c >> 4) {
				case 0: {
				}
				case 1: {
				}
				case 2: {
				}
				case 3: {
				}
				case 4: {
				}
				case 5: {
				}
				case 6: {
				}
				case 7: {
					/* 0xxxxxxx */
					count++;
					chararr[charCount++] = (char) c;
					break;
				}
				case 12: {
				}
				case 13: {
					/* 110x xxxx   10xx xxxx */
					count += 2;
					if (count > utflen) {
						throw new UTFDataFormatException("malformed input: partial character at end");
					}
					char2 = bytearr[count - 1];
					if ((char2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException("malformed input around byte " + count);
					}
					chararr[charCount++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
					break;
				}
				case 14: {
					/* 1110 xxxx  10xx xxxx  10xx xxxx */
					count += 3;
					if (count > utflen) {
						throw new UTFDataFormatException("malformed input: partial character at end");
					}
					char2 = bytearr[count - 2];
					char3 = bytearr[count - 1];
					if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
						throw new UTFDataFormatException("malformed input around byte " + (count - 1));
					}
					chararr[charCount++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
					break;
				}
				default:
					/* 10xx xxxx,  1111 xxxx */
					throw new UTFDataFormatException("malformed input around byte " + count);
			}
		}
		return new String(chararr, 0, charCount);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
