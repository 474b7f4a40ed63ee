/*
 * RSA key given as modulus and exponent and flagged public or private through KeyBase;
 * RsaCoreEngine reads both for block sizes and modular exponentiation.
 */
package unnamed;

import java.math.BigInteger;

public class RsaKeyData extends KeyBase {
	private BigInteger modulus;
	private BigInteger exponent;

	public RsaKeyData(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getExponent() {
		return exponent;
	}
}
