package unnamed;

public class RsaKeyData extends KeyBase {
	private BigNumber modulus;
	private BigNumber exponent;

	/**
	 * Holds only the modulus and exponent, with no checks.
	 */
	public RsaKeyData(boolean isPrivate, BigNumber modulus, BigNumber exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public BigNumber getModulus() {
		return modulus;
	}

	public BigNumber getExponent() {
		return exponent;
	}
}
