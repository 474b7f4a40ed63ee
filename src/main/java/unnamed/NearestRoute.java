/*
 * Route that answers nearest-segment queries by delegating to the grid parameter whose midpoint
 * lies closest to the query point; pointAt and both projections return null.
 */
package unnamed;

public class NearestRoute extends RouteBase {

	public NearestRoute(String[] name, GridParameter[] gp) {
		super(gp);
	}

	@Override
	public GeoPoint2 pointAt(int aAt, int bAt) {
		return null;
	}

	@Override
	public int[] nearestSegment(GeoPoint2 p) {
		return nearestSegmentInto(p, null);
	}

	@Override
	public int[] nearestSegmentInto(GeoPoint2 p, int[] a) {
		// A single segment is queried directly; otherwise each midpoint of points[0] and points[2]
		// is compared by summed X and Y distance, e.g. p (10,10) against midpoints (11,10) and
		// (10,14) gives 1 and 4, so the first wins. Distances of 100000 or more are never chosen,
		// leaving null. The array a is filled when given, else a new int[2] is used.
		int[] res = null;
		int idx = -1;
		if (segments != null) {
			if(a == null) {
				a = new int[2];
			}
			if (segments.length == 1) {
				res = segments[0].nearestSegmentInto(p, a);
			} else {
				double bestDiff = 100000.0;
				double slat0 = 0.0;
				double slon0 = 0.0;
				// Segment mit dem kleinsten Abstand zum Mittelpunkt suchen
				for (int i = 0; i < segments.length; i++) {
					GridParameter s = segments[i];
					slat0 = (s.points[0].coordinate.getX() + s.points[2].coordinate
							.getX()) / 2.0;
					slon0 = (s.points[0].coordinate.getY() + s.points[2].coordinate
							.getY()) / 2.0;
					double diff = Math.abs(p.getX() - slat0)
							+ Math.abs(p.getY() - slon0);
					if (diff < bestDiff) {
						bestDiff = diff;
						idx = i;
					}
				}
				if (idx >= 0) {
					res = segments[idx].nearestSegmentInto(p, a);
				} else {
					res = null;
				}
			}
		}
		return res;
	}

	@Override
	protected double[] projectForward(double lon, double lat) {
		return null;
	}

	@Override
	protected double[] projectInverse(double amod, double tausche) {
		return null;
	}

}
