/*
 * Checks that UmlautReader reads UTF-8 bytes as chars, keeping German umlauts and ß and turning
 * other two-byte letters into a space. A NUL byte ends input like end of stream, and encode and
 * decode round-trip.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** The place search reads the server's UTF-8 answers through UmlautReader. */
@RunWith(MidpRunner.class)
public class UmlautReaderTest {
    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void readsGermanLettersAndTurnsOtherPairsIntoSpaces() throws Exception {
        char[] buf = new char[32];
        // é is two UTF-8 bytes and becomes one space after the existing space, so two spaces end
        // the result.
        int n = new UmlautReader(new ByteArrayInputStream(utf8("Zürich Ärger ß é"))).read(buf, 0, buf.length);
        assertEquals("Zürich Ärger ß  ", new String(buf, 0, n));
    }

    @Test
    public void endOfStreamAndNulByteGiveMinusOne() throws Exception {
        char[] buf = new char[4];
        assertEquals(-1, new UmlautReader(new ByteArrayInputStream(new byte[0])).read(buf, 0, 4));
        // The leading NUL ends reading at once, so 'a' is never returned.
        assertEquals(-1, new UmlautReader(new ByteArrayInputStream(new byte[] {0, 'a'})).read(buf, 0, 4));
    }

    @Test
    public void encodeAndDecodeRoundTrip() {
        assertArrayEquals(utf8("Köln ÖÜäö"), UmlautReader.encode("Köln ÖÜäö"));
        assertEquals("Köln ÖÜäö", UmlautReader.decode(UmlautReader.encode("Köln ÖÜäö")));
        // A lone 0xE2 lead byte with nothing after it decodes to one space.
        assertEquals("a ", UmlautReader.decode(new byte[] {'a', (byte) 0xE2}));
    }
}
