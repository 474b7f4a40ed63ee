/*
 * Derives a variant key by normalizing to 20 bytes, then XORing each of its five 32-bit words with
 * a fixed constant.
 */
package unnamed;

public class AltKeyCipher extends CryptoBase {
   public static byte[] scrambleAlt(byte[] key) {
      int[] iKey = CryptoBase.toIntArray(CryptoBase.normalizeKey(key));

      iKey[0] ^= 0xcc36aefa;

      iKey[1] ^= 0xfe1067ef;

      iKey[2] ^= 0x12ae8f23;

      iKey[3] ^= 0xb0cdea98;

      iKey[4] ^= 0x1be8b3a0;

      return CryptoBase.toByteArray(iKey);
   }

}
