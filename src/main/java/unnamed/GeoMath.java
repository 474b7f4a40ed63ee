package unnamed;

/**
 * Geometry on the map grid (gridX/gridY, y grows downwards) and on coordinates. Angles come from
 * an arctangent table built on first use; reset() frees it.
 */
public class GeoMath {
	private static final int STEPS = 256;
	/** atan(i / STEPS) in degrees for i = 0..STEPS */
	private static float[] atanTable;

	/** The compass direction from (x1,y1) to (x2,y2) on the grid, 0 = up, 90 = right. */
	public static int angle(int x1, int y1, int x2, int y2) {
		// Built on first use; after reset() the next call builds it again.
		if (atanTable == null) {
			float[] table = new float[STEPS + 1];
			for (int i = 0; i <= STEPS; i++) {
				table[i] = (float) Math.toDegrees(Math.atan((double) i / STEPS));
			}
			atanTable = table;
		}
		int dx = x2 - x1;
		// Grid y grows downwards, so dy is negated to make up positive.
		int dy = y1 - y2;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		if (ax == 0 && ay == 0) {
			return 0;
		}
		// angle from the up axis in the first quadrant, by the smaller over the larger side
		float a = ax <= ay ? atanTable[ax * STEPS / ay] : 90.0F - atanTable[ay * STEPS / ax];
		// Example: dx 1, dy 1 gives 45; dx 1, dy -1 gives 135; dx -1, dy -1 gives 225.
		if (dy < 0) {
			a = 180.0F - a;
		}
		if (dx < 0) {
			a = 360.0F - a;
		}
		// A value of 359.5 or more rounds to 360, which is folded to 0.
		return Math.round(a) % 360;
	}

	/**
	 * The foot of the grid point (x,y) on the segment a-b into out[0], out[1]; the foot stays on
	 * the segment.
	 */
	public static void project(int x, int y, TrackPoint a, TrackPoint b, int[] out) {
		double vx = b.gridX - a.gridX;
		double vy = b.gridY - a.gridY;
		double len2 = vx * vx + vy * vy;
		// A zero-length segment projects every point onto a. t is clamped to [0, 1] so the foot
		// stays between a and b.
		double t = len2 == 0.0D ? 0.0D : ((x - a.gridX) * vx + (y - a.gridY) * vy) / len2;
		if (t < 0.0D) {
			t = 0.0D;
		} else if (t > 1.0D) {
			t = 1.0D;
		}
		out[0] = (int) Math.round(a.gridX + t * vx);
		out[1] = (int) Math.round(a.gridY + t * vy);
	}

	/** How far p lies from the segment a-b on the grid; scratch takes the foot point. */
	public static int deviation(TrackPoint a, TrackPoint p, TrackPoint b, int[] scratch) {
		project(p.gridX, p.gridY, a, b, scratch);
		int dx = p.gridX - scratch[0];
		int dy = p.gridY - scratch[1];
		// Truncated to whole grid units.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/** The size in km² of the box with the corners a and b (the download limit 50x50 km is 2500). */
	public static double distance(GeoPoint2 a, GeoPoint2 b) {
		GeoPoint2 corner = new GeoPoint2(a.getLatitude(), b.getLongitude(), -1.0F);
		// a to corner runs east-west, corner to b north-south. Sides of 50 km and 50 km give 2500.
		return a.distanceTo(corner) / 1000.0D * (corner.distanceTo(b) / 1000.0D);
	}

	/** Frees the table, at shutdown. */
	public static void reset() {
		atanTable = null;
	}
}
