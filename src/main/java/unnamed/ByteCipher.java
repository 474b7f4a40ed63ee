package unnamed;

import java.util.Arrays;

/**
 * Stream cipher (RC4) that enciphers and deciphers bytes in place; the same call does both.
 * reset starts the key stream again, so each record or file is deciphered from its own start.
 * source is the content id whose licence gave the key (null for a key set directly).
 */
public class ByteCipher {

	public byte[] source;

	private byte[] key;

	private int skip;

	private final int[] state = new int[256];

	private int x, y;

	/**
	 * Keys the cipher and restarts its key stream; the first skip bytes of the stream are dropped.
	 */
	public void setKey(byte[] key, int skip) {
		// Copied, so later changes to the caller's array leave the key alone. source is cleared
		// for the caller to set.
		this.key = (byte[]) key.clone();
		this.skip = skip;
		this.source = null;
		reset();
	}

	/**
	 * True if the cipher holds the key of this content id.
	 */
	public boolean matches(byte[] contentId) {
		// Arrays.equals counts two nulls as equal, so after setKey, matches(null) is true.
		return key != null && Arrays.equals(source, contentId);
	}

	public void reset() {
		if (key == null) {
			throw new IllegalStateException("cipher has no key");
		}
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// Key bytes are taken unsigned and repeat over the 256 steps. An empty key throws
			// ArithmeticException here.
			j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		x = 0;
		y = 0;
		// The first skip bytes of the key stream are used up, so output starts at byte skip.
		for (int i = 0; i < skip; i++) {
			next();
		}
	}

	public void process(byte[] data, int off, int len) {
		for (int i = off; i < off + len; i++) {
			// XOR, so enciphering and deciphering are the same call. The key stream runs on across
			// calls, so data must be processed in order from a reset.
			data[i] ^= next();
		}
	}

	private int next() {
		x = (x + 1) & 0xff;
		y = (y + state[x]) & 0xff;
		int t = state[x];
		state[x] = state[y];
		state[y] = t;
		return state[(state[x] + state[y]) & 0xff];
	}
}
