package unnamed;

/**
 * The projection of a map: ties pixels to coordinates through its reference sections, each an
 * affine map between pixels and the plane of the projection (projectForward/projectInverse).
 */
public abstract class RouteBase {
	public GridParameter[] segments;
	/** Per section: factors plane to pixel and pixel to plane, made by init(). */
	private double[][] toPixel;
	private double[][] toPlane;

	protected RouteBase() {
	}

	public RouteBase(GridParameter[] segments) {
		this.segments = segments;
	}

	/**
	 * The projection named in map.mf ("Projection", e.g. "CH1903"); null or "Linear" maps
	 * longitude/latitude linearly, "Nearest" uses the section nearest to a point.
	 */
	public static RouteBase create(String projection, GridParameter[] segments) {
		// The name and its parameters are split at ";" or ","; config[0] is the name, and the
		// whole array goes to the projection.
		String[] config = projection == null ? new String[] {"Linear"} : projection.trim().split("[;,]");
		String name = config[0].trim();
		// An empty name, as from a blank text, counts as Linear.
		if (name.length() == 0 || name.equalsIgnoreCase("Linear")) {
			return new LinearProjection(config, segments);
		}
		if (name.equalsIgnoreCase("CH1903")) {
			return new Ch1903Transform(config, segments);
		}
		if (name.equalsIgnoreCase("Nearest")) {
			return new NearestRoute(config, segments);
		}
		throw new IllegalArgumentException("Unbekannte Projektion: " + projection);
	}

	/** Fits every section to the plane of this projection. */
	public void init() {
		// init must run before any conversion; until then toPixel and toPlane are null.
		toPixel = new double[segments.length][];
		toPlane = new double[segments.length][];
		for (int i = 0; i < segments.length; i++) {
			// fit with true gives the plane-to-pixel factors, with false the reverse pair.
			toPixel[i] = segments[i].fit(this, true);
			toPlane[i] = segments[i].fit(this, false);
		}
	}

	public GeoPoint2 toCoordinate(int x, int y) {
		return pointAt(x, y);
	}

	public int[] toXyPoint(GeoPoint2 p) {
		return toXyPoint(p, null);
	}

	public int[] toXyPoint(GeoPoint2 p, int[] reuse) {
		return nearestSegmentInto(p, reuse);
	}

	/** Writes x and y of p to reuse[offset] and reuse[offset + 1]. */
	public int[] toXyPoint(GeoPoint2 p, int[] reuse, int offset) {
		// When reuse is given, it must hold offset + 2 slots; when null, a new array of that size
		// is made.
		int[] xy = nearestSegmentInto(p, null);
		if (reuse == null) {
			reuse = new int[offset + 2];
		}
		reuse[offset] = xy[0];
		reuse[offset + 1] = xy[1];
		return reuse;
	}

	/** The coordinate of a pixel, by the section whose corners enclose it (else the first). */
	public GeoPoint2 pointAt(int x, int y) {
		int index = 0;
		// The first enclosing section wins. A pixel outside all sections still uses section 0,
		// carrying its affine map beyond the corners.
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].containsPixel(x, y)) {
				index = i;
				break;
			}
		}
		double[] uv = GridParameter.apply(toPlane[index], x, y);
		double[] lonLat = projectInverse(uv[0], uv[1]);
		// The pair is swapped: projectInverse returns longitude first, and latitude is passed
		// first here.
		return new GeoPoint2(lonLat[1], lonLat[0], -1.0F);
	}

	public int[] nearestSegment(GeoPoint2 p) {
		return nearestSegmentInto(p, null);
	}

	/** The pixel of p, by the section that encloses it (else the first), into a when given. */
	public int[] nearestSegmentInto(GeoPoint2 p, int[] a) {
		int index = 0;
		for (int i = 0; i < segments.length; i++) {
			TileBounds[] c = segments[i].points;
			// A section is tested by three of its corner coordinates; the first enclosing p wins,
			// else section 0.
			if (p.isWithin(c[0].coordinate, c[1].coordinate, c[2].coordinate)) {
				index = i;
				break;
			}
		}
		if (a == null) {
			a = new int[2];
		}
		double[] uv = projectForward(p.getLongitude(), p.getLatitude());
		double[] xy = GridParameter.apply(toPixel[index], uv[0], uv[1]);
		// Rounded to the nearest pixel: 12.5 gives 13.
		a[0] = (int) Math.round(xy[0]);
		a[1] = (int) Math.round(xy[1]);
		return a;
	}

	/** The plane position {u, v} of a coordinate. */
	protected abstract double[] projectForward(double lon, double lat);

	/** {longitude, latitude} of a plane position. */
	protected abstract double[] projectInverse(double u, double v);
}
