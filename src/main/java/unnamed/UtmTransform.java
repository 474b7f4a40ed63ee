/*
 * Converts WGS 84 positions to UTM grid values and MGRS text and back. The forward way, toUtm and
 * toMgrs, hands the projection to UtmConverter and only formats its result. The inverse fromUtm
 * computes latitude and longitude itself with the transverse Mercator footpoint series. parseMgrs
 * rebuilds easting and northing from the square letters and digits, then ends in fromUtm. The
 * letter tables are the only shared state and are never changed.
 */
package unnamed;

/**
 * WGS 84 to UTM and MGRS and back. Grid values are {easting, northing}, geographic ones
 * {latitude, longitude} in degrees.
 */
public class UtmTransform {
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
	/**
	 * Picked by (zone - 1) % 3; a letter's index is the 100 km easting square minus one, so
	 * eastings 100000 to 899999 map to the eight letters.
	 */
	private static final String[] COLUMN_SETS = {"ABCDEFGH", "JKLMNPQR", "STUVWXYZ"};
	private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

	public static int getZone(double longitude) {
		// Longitude 9 gives (189 / 6) = 31 + 1 = zone 32; longitude 180 gives 61, which wraps to
		// zone 1.
		int zone = (int) ((longitude + 180.0D) / 6.0D) + 1;
		return zone > 60 ? zone - 60 : zone;
	}

	public static double[] toUtm(double latitude, double longitude) {
		UtmPosition pos = UtmConverter.toUtm(Ellipsoids.WGS84, (float) latitude, (float) longitude);
		return new double[] {pos.easting, pos.northing};
	}

	/** Northern hemisphere. */
	public static double[] fromUtm(double easting, double northing, int zone) {
		return fromUtm(easting, northing, zone, false);
	}

	private static double[] fromUtm(double easting, double northing, int zone, boolean south) {
		Ellipsoid em = Ellipsoids.get(Ellipsoids.WGS84);
		double a = em.equatorialRadius;
		double e2 = em.eccentricitySquared;
		double k0 = 0.9996D;
		double ep2 = e2 / (1.0D - e2);
		double e1 = (1.0D - Math.sqrt(1.0D - e2)) / (1.0D + Math.sqrt(1.0D - e2));
		double x = easting - 500000.0D;
		// A southern northing carries the 10 000 000 m false northing, taken off here.
		double y = south ? northing - 10000000.0D : northing;

		double mu = y / k0 / (a * (1.0D - e2 / 4.0D - 3.0D * e2 * e2 / 64.0D - 5.0D * e2 * e2 * e2 / 256.0D));
		double phi1 = mu + (3.0D * e1 / 2.0D - 27.0D * e1 * e1 * e1 / 32.0D) * Math.sin(2.0D * mu)
				+ (21.0D * e1 * e1 / 16.0D - 55.0D * e1 * e1 * e1 * e1 / 32.0D) * Math.sin(4.0D * mu)
				+ (151.0D * e1 * e1 * e1 / 96.0D) * Math.sin(6.0D * mu)
				+ (1097.0D * e1 * e1 * e1 * e1 / 512.0D) * Math.sin(8.0D * mu);
		double sin1 = Math.sin(phi1);
		double cos1 = Math.cos(phi1);
		double n1 = a / Math.sqrt(1.0D - e2 * sin1 * sin1);
		double t1 = Math.tan(phi1) * Math.tan(phi1);
		double c1 = ep2 * cos1 * cos1;
		double r1 = a * (1.0D - e2) / Math.pow(1.0D - e2 * sin1 * sin1, 1.5D);
		double d = x / (n1 * k0);

		double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2.0D
				- (5.0D + 3.0D * t1 + 10.0D * c1 - 4.0D * c1 * c1 - 9.0D * ep2) * d * d * d * d / 24.0D
				+ (61.0D + 90.0D * t1 + 298.0D * c1 + 45.0D * t1 * t1 - 252.0D * ep2 - 3.0D * c1 * c1) * d * d * d * d * d * d / 720.0D);
		double lon = (d - (1.0D + 2.0D * t1 + c1) * d * d * d / 6.0D
				+ (5.0D - 2.0D * c1 + 28.0D * t1 - 3.0D * c1 * c1 + 8.0D * ep2 + 24.0D * t1 * t1) * d * d * d * d * d / 120.0D) / cos1;
		// The zone's central meridian is added back, e.g. zone 32 gives 9°.
		return new double[] {Math.toDegrees(lat), (zone - 1) * 6.0D - 180.0D + 3.0D + Math.toDegrees(lon)};
	}

	/**
	 * MGRS text "32T MN 12345 67890" with sep between the parts; precise gives metres (5 digits),
	 * else 10 m (4 digits).
	 */
	public static String toMgrs(double latitude, double longitude, boolean precise, char sep) {
		UtmPosition pos = UtmConverter.toUtm(Ellipsoids.WGS84, (float) latitude, (float) longitude);
		int e = (int) Math.floor(pos.easting);
		int n = (int) Math.floor(pos.northing);
		int row = (n / 100000) % 20;
		// Even zones start their row letters five later; parseMgrs undoes this with + 15.
		if (pos.zone % 2 == 0) {
			row = (row + 5) % 20;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(pos.zone).append(pos.band).append(sep);
		// Easting 512345 in zone 32 picks set 31 % 3 = 1, index 5 - 1 = 4, letter 'N'.
		sb.append(COLUMN_SETS[(pos.zone - 1) % 3].charAt(e / 100000 - 1)).append(ROWS.charAt(row)).append(sep);
		int digits = precise ? 5 : 4;
		int divisor = precise ? 1 : 10;
		// Without precise, 12345 m becomes 1234, i.e. 10 m steps.
		appendDigits(sb, (e % 100000) / divisor, digits);
		sb.append(sep);
		appendDigits(sb, (n % 100000) / divisor, digits);
		return sb.toString();
	}

	/**
	 * Pads on the left with zeros; a longer value is written whole.
	 */
	private static void appendDigits(StringBuffer sb, int value, int digits) {
		String s = String.valueOf(value);
		for (int i = s.length(); i < digits; i++) {
			sb.append('0');
		}
		sb.append(s);
	}

	/** Reads "32T MN 12345 67890" or "32TMN1234567890" (2 to 10 digits). */
	public static double[] parseMgrs(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(Character.toUpperCase(c));
			}
		}
		String s = sb.toString();
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i))) {
			i++;
		}
		int zone = Integer.parseInt(s.substring(0, i));
		// A missing letter makes charAt throw StringIndexOutOfBoundsException rather than the
		// IllegalArgumentException below.
		int band = BANDS.indexOf(s.charAt(i));
		int column = COLUMN_SETS[(zone - 1) % 3].indexOf(s.charAt(i + 1));
		int row = ROWS.indexOf(s.charAt(i + 2));
		String digits = s.substring(i + 3);
		if (zone < 1 || zone > 60 || band < 0 || column < 0 || row < 0 || digits.length() % 2 != 0) {
			throw new IllegalArgumentException("MGRS: " + text);
		}
		int half = digits.length() / 2;
		// Four digits per half give half 4 and a scale of 10 m; no digits give the square's
		// corner.
		double scale = Math.pow(10, 5 - half);
		double easting = (column + 1) * 100000.0D + (half == 0 ? 0 : Integer.parseInt(digits.substring(0, half))) * scale;
		if (zone % 2 == 0) {
			row = (row + 15) % 20;
		}
		double northing = row * 100000.0D + (half == 0 ? 0 : Integer.parseInt(digits.substring(half))) * scale;
		// the row letters repeat every 2000 km: lift the northing into the latitude band
		boolean south = band < BANDS.indexOf('N');
		// Northing of the band's southern edge on the zone's central meridian; the loop lifts the
		// northing to at most 100 km below it.
		double bandStart = UtmConverter.toUtm(Ellipsoids.WGS84, -80.0F + 8 * band, (zone - 1) * 6 - 180 + 3).northing;
		while (northing < bandStart - 100000.0D) {
			northing += 2000000.0D;
		}
		// The southern flag makes fromUtm remove the false northing.
		return fromUtm(easting, northing, zone, south);
	}
}
