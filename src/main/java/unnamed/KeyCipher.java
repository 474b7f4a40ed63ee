/*
 * Builds a KeyBlock: a given or stored key is normalized to 20 bytes, its five words are XORed
 * with fixed constants, and the checksum is recorded.
 */
package unnamed;

public class KeyCipher extends CryptoBase {
   public static byte[] scramble(byte[] key) {
      int[] iKey = CryptoBase.toIntArray(CryptoBase.normalizeKey(key));

      iKey[0] ^= 0xc3d2e1f0;

      iKey[1] ^= 0x8796a5b4;

      iKey[2] ^= 0x4b5a6978;

      iKey[3] ^= 0xf1e2d3c;

      iKey[4] ^= 0x4b5a6978;

      return CryptoBase.toByteArray(iKey);
   }

   public static KeyBlock createKeyBlock(byte[] key, int options) {
      if (key == null)
         key = KeyCipher.getKey();

      key = CryptoBase.normalizeKey(key);

      KeyBlock retVal = new KeyBlock();

      retVal.key = KeyCipher.scramble(key);

      // The checksum covers the scrambled key, not the input.
      retVal.checksum = CryptoBase.checksum(retVal.key);

      return retVal;
   }

}
