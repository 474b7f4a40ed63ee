/*
 * Pairs a scrambled 20-byte key with the XOR checksum of its words, as filled by
 * KeyCipher.createKeyBlock.
 */
package unnamed;

public class KeyBlock {
   public byte[] key;

   public int checksum;

}
