package unnamed;

import java.math.BigInteger;

/**
 * Basic RSA algorithm.
 */
class RsaCoreEngine {

	private RsaKeyData key;

	private boolean forEncryption;

	/**
	 * initialise the RSA engine.
	 * 
	 * @param forEncryption
	 *            true if we are encrypting, false otherwise.
	 * @param param
	 *            the necessary RSA key parameters.
	 */
	public void init(boolean forEncryption, CipherParameters param) {
		RsaKeyData kParam;

		kParam = (RsaKeyData) param;
		this.key = kParam;
		this.forEncryption = forEncryption;
	}

	public int getInputBlockSize() {
		int bitSize = key.getModulus().bitLength();

		if (forEncryption) {
			// With a 1024-bit modulus, (1024+7)/8 = 128 bytes, so input is 127 bytes when
			// encrypting and 128 when decrypting.
			return ((bitSize + 7) / 8) - 1;
		} else {
			return (bitSize + 7) / 8;
		}
	}

	public int getOutputBlockSize() {
		int bitSize = key.getModulus().bitLength();

		if (forEncryption) {
			return (bitSize + 7) / 8;
		} else {
			return ((bitSize + 7) / 8) - 1;
		}
	}

	/**
	 * @param in
	 *            input buffer
	 * @param off
	 *            offset value.
	 * @param length
	 *            length of information to process.
	 * @return BigInteger result.
	 * @exception DataTooLargeException
	 *                if the input array is too large.
	 */
	public BigInteger toBigInteger(byte[] in, int off, int length) {
		// Encryption takes one byte past the block size, and the modulus check below still
		// applies.
		if (length > getInputBlockSize() + 1) {
			throw new DataTooLargeException("input too large for RSA cipher.");
		} else if (length == getInputBlockSize() + 1 && !forEncryption) {
			throw new DataTooLargeException("input too large for RSA cipher.");
		}

		if (off != 0 || length != in.length) {
			byte[] block = new byte[length];

			System.arraycopy(in, off, block, 0, length);

			in = block;
		}

		// Signum 1 reads the bytes as unsigned, so a high first bit is not negative.
		BigInteger res = new BigInteger(1, in);

		if (res.compareTo(key.getModulus()) >= 0) {
			throw new DataTooLargeException("input too large for RSA cipher.");
		}

		return res;
	}

	/**
	 * @param result
	 *            the value to be converted.
	 */
	public byte[] convertOutput(BigInteger result) {
		byte[] output = result.toByteArray();

		// toByteArray may add a sign zero or drop leading zeros, so encrypted output is normalized
		// to exactly getOutputBlockSize() bytes.
		if (forEncryption) {
			// output is encrypted
			if (output[0] == 0 && output.length > getOutputBlockSize()) {
				// have ended up with an extra zero byte, copy down.
				byte[] tmp = new byte[output.length - 1];

				System.arraycopy(output, 1, tmp, 0, tmp.length);

				return tmp;
			}
			if (output.length < getOutputBlockSize()) {
				// have ended up with less bytes than normal, lengthen
				byte[] tmp = new byte[getOutputBlockSize()];

				System.arraycopy(output, 0, tmp, tmp.length - output.length,
						output.length);

				return tmp;
			}
		} else {
			// output is decrypted - strip off possible zero byte.
			if (output[0] == 0) {
				// have ended up with an extra zero byte, copy down.
				byte[] tmp = new byte[output.length - 1];

				System.arraycopy(output, 1, tmp, 0, tmp.length);
				return tmp;
			}
		}

		return output;
	}

	/**
	 * Process a single BigInteger using the RSA algorithm.
	 * 
	 * @param input
	 * @return the result of the RSA process.
	 */
	public BigInteger doRsa(BigInteger input) {
		// CRT keys decrypt with p and q separately and then recombine.
		if (key instanceof RsaCrtKeyData) {
			RsaCrtKeyData crtKey = (RsaCrtKeyData) key;

			BigInteger p, q, dP, dQ, qInv, mP, mQ, h, m;

			// CRT decryption
			p = crtKey.getP();
			q = crtKey.getQ();
			dP = crtKey.getDP();
			dQ = crtKey.getDQ();
			qInv = crtKey.getQInv();

			mP = (input.remainder(p)).modPow(dP, p);
			mQ = (input.remainder(q)).modPow(dQ, q);
			h = mP.subtract(mQ); // h = qInv(mP - mQ) mod p
			h = h.multiply(qInv);
			h = h.mod(p);
			m = h.multiply(q); // m = mQ + hq
			m = m.add(mQ);

			return m;
		} else {
			// Without CRT, this computes input^exponent mod modulus.
			return input.modPow(key.getExponent(), key.getModulus());
		}
	}
}
