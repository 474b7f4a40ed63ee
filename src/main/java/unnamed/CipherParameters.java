package unnamed;

/**
 * Marks the key material a cipher is initialised with (see KeyBase, RsaKeyData).
 */
public interface CipherParameters {
}
