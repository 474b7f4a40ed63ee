/*
 * Cipher parameter base that records only whether the key is private.
 */
package unnamed;

public class KeyBase implements CipherParameters {

	boolean privateKey;

	public KeyBase(boolean privateKey) {
		this.privateKey = privateKey;
	}

}
