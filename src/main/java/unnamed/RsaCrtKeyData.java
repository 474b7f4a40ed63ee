/*
 * RSA private key that holds the CRT values read by RsaCoreEngine's CRT path.
 */
package unnamed;

import java.math.BigInteger;

public class RsaCrtKeyData extends RsaKeyData {

	private BigInteger p, q, dp, dq, qInv;

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getDP() {
		return dp;
	}

	public BigInteger getDQ() {
		return dq;
	}

	public BigInteger getQInv() {
		return qInv;
	}

	protected RsaCrtKeyData() {
		// The key is marked private, with a null modulus and exponent.
		super(false, null, null);
	}

}
