package unnamed;

/**
 * Basic RSA algorithm.
 */
public class RsaEngine implements AsymmetricBlockCipher {

	private RsaCoreEngine engine;

	/**
	 * initialise the RSA engine.
	 * 
	 * @param forEncrypted
	 *            true if we are encrypting, false otherwise.
	 * @param param
	 *            the necessary RSA key parameters.
	 */
	public void init(boolean forEncrypted, CipherParameters param) {
		// The core engine is created once and reused when init is called again.
		if (engine == null) {
			this.engine = new RsaCoreEngine();
		}
		engine.init(forEncrypted, param);
	}

	/**
	 * Process a single block using the basic RSA algorithm.
	 * 
	 * @param in
	 *            the input array.
	 * @param inOff
	 *            the offset into the input buffer where the data starts.
	 * @param inLen
	 *            the length of the data to be processed.
	 * @return the result of the RSA process.
	 */
	public byte[] processBlock(byte[] in, int inOff, int inLen) {
		// processBlock before init throws IllegalStateException.
		if (engine == null) {
			throw new IllegalStateException("RSA engine not initialised");
		}
		return engine.convertOutput(engine.doRsa(engine.toBigInteger(in, inOff,
				inLen)));
	}
}
