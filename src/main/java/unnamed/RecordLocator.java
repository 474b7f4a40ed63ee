/*
 * Turns a block code into a file path: 0x04200000 gives /1/1.bin, while 0x0C000000, which has no
 * bits in 0x03E00000, gives /3.bin.
 */
package unnamed;

public class RecordLocator {
    public static boolean hasSecondLevel(int code) {
        return (code & 0x03E00000) != 0;
    }

    public static String buildPath(int code) {
        return RecordLocator.hasSecondLevel(code)
                ? "/" + Integer.toHexString((code & 0x7C000000) >> 26) + "/"
                + Integer.toHexString((code & 0x03E00000) >> 21) + ".bin"
                : "/" + Integer.toHexString(code >> 26) + ".bin";
    }
}
