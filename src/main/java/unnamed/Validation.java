package unnamed;

public class Validation {

	/** Throws IllegalArgumentException(message + value) when value lies outside [min, max]. */
	public static void checkRange(double value, int min, int max, String message) {
		// Both bounds are inclusive. A NaN value passes, since both comparisons are false.
		if (value < min || value > max) {
			throw new IllegalArgumentException(message + value);
		}
	}
}
