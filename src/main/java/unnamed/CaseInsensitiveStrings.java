/*
 * Compares strings without regard to case and counts a prefix as equal, so
 * compareIgnoreCase("Berlin", "ber") returns 0.
 */
package unnamed;

public class CaseInsensitiveStrings {

	public static int compareIgnoreCase(String s1, String s2) {
		String s11 = toUpper(s2);
		String s21 = toUpper(s1);
		if (!s21.regionMatches(true, 0, s11, 0, s11.length())) {
			// When there is no prefix match, it falls back to compareTo on both upper-cased
			// strings, so ("AB", "ABC") gives a negative result.
			int i = compareUpper(s1, s11);
			return i;
		}
		return 0;
	}

	public static String toUpper(String s) {
		String s1 = s.toUpperCase();
		return s1;
	}

	public static int compareUpper(String s1, String s2) {
		String s3 = toUpper(s1);
		String s4 = toUpper(s2);
		int i = s3.compareTo(s4);
		return i;
	}
}
