/*
 * Hands out the reference ellipsoids from a fixed table by index, with WGS84 naming index 0.
 */
package unnamed;

/** The ellipsoids by number: 0 WGS 84, 1 Bessel 1841, 2 International 1924. */
public class Ellipsoids {
	public static final int WGS84 = 0;
	private static final Ellipsoid[] ELLIPSOIDS = {
		new Ellipsoid(6378137.0D, 0.00669438D),
		new Ellipsoid(6377397.155D, 0.006674372D),
		new Ellipsoid(6378388.0D, 0.00672267D),
	};

	public static Ellipsoid get(int index) {
		// An index outside 0..2 throws ArrayIndexOutOfBoundsException.
		return ELLIPSOIDS[index];
	}
}
