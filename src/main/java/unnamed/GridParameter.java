package unnamed;

/**
 * A reference section of a map (map.mf "RefSection<i>", properties2.mf "map_refsection<i>_<j>"):
 * three reference points that tie pixels to coordinates, "x,y,lat,lon;x,y,lat,lon;x,y,lat,lon".
 * Points 0 and 2 are opposite corners, point 1 the corner between them.
 */
public class GridParameter {
	public final TileBounds[] points;
	/** Pixel from longitude/latitude, linear inside the section. */
	private final double[] toPixel;

	public GridParameter(String text) {
		String[] parts = text.split(";");
		// More than three parts are allowed; only the first three are read.
		if (parts.length < 3) {
			throw new IllegalArgumentException("Referenzsektion mit 3 Punkten erwartet: " + text);
		}
		points = new TileBounds[3];
		for (int i = 0; i < 3; i++) {
			points[i] = TileBounds.parse(parts[i]);
		}
		// Fitted once here. Three points on one line throw IllegalArgumentException from fit.
		toPixel = fit(null, true);
	}

	public GridParameter(int[] xs, int[] ys, GeoPoint2[] coordinates) {
		points = new TileBounds[3];
		for (int i = 0; i < 3; i++) {
			points[i] = new TileBounds(xs[i], ys[i], coordinates[i]);
		}
		toPixel = fit(null, true);
	}

	/**
	 * The six factors of the affine map between pixels and the plane of the projection (or
	 * longitude/latitude without one): x = f0*u + f1*v + f2, y = f3*u + f4*v + f5 when toPixel,
	 * else u and v from x and y.
	 */
	double[] fit(RouteBase projection, boolean toPixel) {
		double[][] plane = new double[3][];
		double[][] pixel = new double[3][];
		for (int i = 0; i < 3; i++) {
			GeoPoint2 c = points[i].coordinate;
			plane[i] = projection == null ? new double[] {c.getLongitude(), c.getLatitude()}
					: projection.projectForward(c.getLongitude(), c.getLatitude());
			pixel[i] = new double[] {points[i].x, points[i].y};
		}
		double[][] from = toPixel ? plane : pixel;
		double[][] to = toPixel ? pixel : plane;
		// Determinant of the rows (u_i, v_i, 1); it is zero when the three points lie on one line.
		double det = from[0][0] * (from[1][1] - from[2][1]) - from[0][1] * (from[1][0] - from[2][0])
				+ (from[1][0] * from[2][1] - from[2][0] * from[1][1]);
		if (det == 0.0D) {
			// toString reads only points, which are set by this time.
			throw new IllegalArgumentException("Referenzpunkte liegen auf einer Linie: " + this);
		}
		double[] f = new double[6];
		for (int k = 0; k < 2; k++) {
			double t0 = to[0][k], t1 = to[1][k], t2 = to[2][k];
			// Cramer's rule for t_i = a*u_i + b*v_i + c
			f[k * 3] = (t0 * (from[1][1] - from[2][1]) - from[0][1] * (t1 - t2) + (t1 * from[2][1] - t2 * from[1][1])) / det;
			f[k * 3 + 1] = (from[0][0] * (t1 - t2) - t0 * (from[1][0] - from[2][0]) + (from[1][0] * t2 - from[2][0] * t1)) / det;
			f[k * 3 + 2] = (from[0][0] * (from[1][1] * t2 - from[2][1] * t1) - from[0][1] * (from[1][0] * t2 - from[2][0] * t1)
					+ t0 * (from[1][0] * from[2][1] - from[2][0] * from[1][1])) / det;
		}
		return f;
	}

	static double[] apply(double[] f, double u, double v) {
		// Example: f = {2, 0, 10, 0, -2, 5} maps (3, 4) to (16, -3).
		return new double[] {f[0] * u + f[1] * v + f[2], f[3] * u + f[4] * v + f[5]};
	}

	/** Pixel position of p by this section's linear fit, into a when given. */
	public int[] nearestSegmentInto(GeoPoint2 p, int[] a) {
		if (a == null) {
			a = new int[2];
		}
		// Longitude first, because toPixel was fitted without a projection, with u = longitude and
		// v = latitude.
		double[] xy = apply(toPixel, p.getLongitude(), p.getLatitude());
		a[0] = (int) Math.round(xy[0]);
		a[1] = (int) Math.round(xy[1]);
		return a;
	}

	/** True when the pixel lies in the box of the corners 0 and 2. */
	boolean containsPixel(int x, int y) {
		// Only corners 0 and 2 count; the box is axis-aligned in pixels.
		return x >= Math.min(points[0].x, points[2].x) && x <= Math.max(points[0].x, points[2].x)
				&& y >= Math.min(points[0].y, points[2].y) && y <= Math.max(points[0].y, points[2].y);
	}

	public String toString() {
		return points[0] + ";" + points[1] + ";" + points[2];
	}
}
