package unnamed;

public class RsaCrtKeyData extends RsaKeyData {

	private BigNumber p, q, dp, dq, qInv;

	public BigNumber getP() {
		return p;
	}

	public BigNumber getQ() {
		return q;
	}

	public BigNumber getDP() {
		return dp;
	}

	public BigNumber getDQ() {
		return dq;
	}

	public BigNumber getQInv() {
		return qInv;
	}

	/**
	 * Passes null modulus and exponent, so getInputBlockSize throws unless they are set elsewhere.
	 */
	protected RsaCrtKeyData() {
		super(false, null, null);
	}

}
