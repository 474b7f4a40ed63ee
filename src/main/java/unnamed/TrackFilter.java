package unnamed;

/**
 * Allowed values of a number setting: from min to max, whole numbers unless fractions are
 * allowed.
 */
public class TrackFilter {
	private final int min;
	private final int max;
	private final boolean fractions;

	public TrackFilter(int min, int max, boolean fractions) {
		this.min = min;
		this.max = max;
		this.fractions = fractions;
	}

	public boolean isValid(String value) {
		try {
			// Without fractions, "3.0" fails parsing and is rejected; with fractions, "NaN" parses
			// but fails both bounds checks.
			double v = fractions ? Double.parseDouble(value.trim()) : Integer.parseInt(value.trim());
			return v >= min && v <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
