package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads text line by line ("\n" or "\r\n" ends a line). A maximum length cuts longer lines into
 * pieces. Given the raw stream too, it does not block: readLine gives null until a whole line has
 * arrived, keeping the part read so far.
 */
public class LineReader {
	private final Reader reader;
	private final InputStream raw;
	private final int maxLength;
	private final StringBuffer line = new StringBuffer();

	/**
	 * Reads the stream as UTF-8.
	 */
	public LineReader(InputStream in) {
		this(new InputStreamReader(in, StandardCharsets.UTF_8), null, 0);
	}

	public LineReader(Reader reader) {
		this(reader, null, 0);
	}

	public LineReader(Reader reader, int maxLength) {
		this(reader, null, maxLength);
	}

	public LineReader(Reader reader, InputStream raw, int maxLength) {
		this.reader = reader;
		this.raw = raw;
		this.maxLength = maxLength;
	}

	/**
	 * The next line without its end, or null at the end of the text (and, when not blocking,
	 * while no whole line is there yet).
	 */
	public String readLine() throws IOException {
		while (true) {
			// Without blocking, only ready() is asked; characters read so far stay in the buffer
			// for the next call.
			if (raw != null && !reader.ready()) {
				return null;
			}
			int c = reader.read();
			// A last line without an end is still returned; the following call gives null.
			if (c < 0) {
				if (line.length() == 0) {
					return null;
				}
				return take();
			}
			if (c == '\n') {
				return take();
			}
			// '\r' is dropped wherever it stands, not only before '\n'.
			if (c != '\r') {
				line.append((char) c);
				// maxLength 0 means no limit; e.g. with 4, "abcd\n" gives "abcd" and then an empty
				// line.
				if (maxLength > 0 && line.length() >= maxLength) {
					return take();
				}
			}
		}
	}

	/**
	 * The next "name=value" line as {name, value} (the name trimmed, the value as it stands);
	 * lines without "=" are skipped. Null at the end.
	 */
	public String[] readNameValue() throws IOException {
		String text;
		while ((text = readLine()) != null) {
			int eq = text.indexOf('=');
			// eq > 0 also skips lines that start with '=', which would have an empty name.
			if (eq > 0) {
				return new String[] { text.substring(0, eq).trim(), text.substring(eq + 1) };
			}
		}
		return null;
	}

	public void close() throws IOException {
		reader.close();
	}

	private String take() {
		String result = line.toString();
		line.setLength(0);
		return result;
	}
}
