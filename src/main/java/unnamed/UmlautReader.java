/*
 * Converts between bytes and text for ASCII plus seven German letters, each stored as a two-byte
 * pair whose first byte is -61; an unknown pair becomes a single space. decode and encode also
 * turn any other non-ASCII input into a space, while read() passes such single bytes through
 * unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UmlautReader extends InputStreamReader {
    /**
     * Bytes are pulled straight from this stream, bypassing InputStreamReader's own decoding.
     */
    private InputStream in;


    public UmlautReader(InputStream in) {
        super(in);
        this.in = in;
    }

    /**
     * Returns a plain byte as its value 0 to 255, a known pair as the letter's char value (-61
     * then -92 gives 228), an unknown pair as a space, and -1 at end of stream, also when the
     * stream ends right after -61.
     */
    @Override
    public int read() throws IOException {
        int b = -1;
        int valueRead = in.read();
        if (valueRead >= 0) {
            final byte b1 = (byte) valueRead;

            if (b1 == ((byte) -61)) {
                // utf 8 escape char
                valueRead = in.read();
                if (valueRead >= 0) {
                    byte b2 = (byte) valueRead;

                    if (b2 == ((byte) -124)) b = 196; // /Ä
                    else if (b2 == ((byte) -92)) b = 228; // /ä
                    else if (b2 == ((byte) -106)) b = 214; // /Ö
                    else if (b2 == ((byte) -74)) b = 246; // /ö
                    else if (b2 == ((byte) -100)) b = 220; // /Ü
                    else if (b2 == ((byte) -68)) b = 252; // /ü
                    else if (b2 == ((byte) -97)) b = 223; // /ß
                    else
                        b = ' ';
                }
            } else {
                b = valueRead;
            }
        }
        return b;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {

        int clen = 0;
        int c;
        for (int i = 0; i < len; i++) {
            c = read();
            if (c <= 0) break;
            cbuf[off + i] = (char) c;
            clen++;
        }
        return clen <= 0 ? -1 : clen;
    }

    /**
     * Bytes 1 to 127 are copied as chars; byte 0 and unpaired non-ASCII bytes become spaces, and a
     * -61 in the last position is dropped.
     */
    public static String decode(byte[] bytes) {
        final StringBuffer b = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {

            final byte b1 = (byte) bytes[i];
            if (b1 > 0 && b1 <= 127) {
                b.append((char) b1);
            } else {
                if (b1 == ((byte) -61)) {
                    // utf 8 escape char

                    if (i + 1 >= bytes.length) break;
                    byte b2 = (byte) bytes[++i];

                    if (b2 == ((byte) -124)) b.append('Ä');
                    else if (b2 == ((byte) -92)) b.append('ä');
                    else if (b2 == ((byte) -106)) b.append('Ö');
                    else if (b2 == ((byte) -74)) b.append('ö');
                    else if (b2 == ((byte) -100)) b.append('Ü');
                    else if (b2 == ((byte) -68)) b.append('ü');
                    else if (b2 == ((byte) -97)) b.append('ß');
                    else
                        b.append(' ');
                } else {
                    b.append(' ');
                }
            }
        }
        return b.toString();
    }

    public static byte[] encode(String string) {
        // Each char needs at most two bytes, so twice the length always fits; the result is copied
        // down to l bytes at the end.
        final byte[] b = new byte[string.length() * 2];
        int l = 0;

        for (int i = 0, m = string.length(); i < m; i++) {
            final char c = string.charAt(i);
            // b1 is the char's low 8 bits, so any char whose low byte lies in 1 to 127 is written
            // as that single byte, and char 0 becomes a space.
            final byte b1 = (byte) c;
            if (b1 > 0 && b1 <= 127) {
                b[l++] = b1;
            } else {
                if (c == 'Ä') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -124);
                    l += 2;
                } else if (c == 'ä') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -92);
                    l += 2;
                } else if (c == 'Ö') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -106);
                    l += 2;
                } else if (c == 'ö') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -74);
                    l += 2;
                } else if (c == 'Ü') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -100);
                    l += 2;
                } else if (c == 'ü') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -68);
                    l += 2;
                } else if (c == 'ß') {
                    b[l + 0] = ((byte) -61);
                    b[l + 1] = ((byte) -97);
                    l += 2;
                } else {
                    b[l++] = ' ';
                }
            }
        }

        // cut down to requested len
        final byte[] b2 = new byte[l];
        for (int i = 0; i < b2.length; i++)
            b2[i] = b[i];

        return b2;
    }
}
