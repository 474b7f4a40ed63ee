package unnamed;

/** Longitude and latitude map linearly to pixels; scale is the metres per pixel along x. */
public class LinearProjection extends RouteBase {
	public double scale;

	public LinearProjection(String[] config, GridParameter[] segments) {
		super(segments);
		init();
		TileBounds[] p = segments[0].points;
		// Metres between the first two reference points over their pixel distance, e.g. 1000 m
		// over 500 px gives 2.0; the two points must lie at different pixels.
		scale = p[0].coordinate.distanceTo(p[1].coordinate)
				/ Math.sqrt((double) (p[1].x - p[0].x) * (p[1].x - p[0].x) + (double) (p[1].y - p[0].y) * (p[1].y - p[0].y));
	}

	protected double[] projectForward(double lon, double lat) {
		// Identity both ways: pixels are linear in longitude and latitude themselves.
		return new double[] {lon, lat};
	}

	protected double[] projectInverse(double u, double v) {
		return new double[] {u, v};
	}
}
