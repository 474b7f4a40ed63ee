/*
 * Block cipher contract: init sets the direction and key, then processBlock transforms one block.
 */
package unnamed;

public interface AsymmetricBlockCipher {

	void init(boolean forEncryption, CipherParameters param);

	byte[] processBlock(byte[] in, int inOff, int inLen);
}
