package unnamed;

import android.location.Location;

/**
 * A point with a latitude in [-90, 90] and a longitude in [-180, 180); altitude -1 is unknown.
 */
public class GeoPoint2 {
	/** Names of the coordinate formats 1..7 (choice index = format - 1). */
	public static final String[] FORMAT_NAMES = {"DDMMSS", "DDMM.mmmm", "DD.dddd", "DDMMSS.ss", "UTM", "CH1903", "MGRS"};
	/** Format used for display, set from the setting "coordinate format". */
	public static int DEFAULT_FORMAT = 1;
	private double latitude;
	private double longitude;
	private float altitude;
	/**
	 * This array is shared by all instances, so distanceTo is not safe to call from several
	 * threads at once.
	 */
	private static float [] distanceResult = new float[1];
	
	public GeoPoint2(double latitude, double longitude, float altitude) {
		// The setters check the ranges; a longitude of exactly 180 throws
		// IllegalArgumentException.
		this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.altitude = altitude;
	}

	/** An empty point (0,0) to fill later; its altitude is unknown. */
	public GeoPoint2(boolean empty) {
		// empty true marks the altitude unknown (-1); false gives altitude 0.
		this(0.0D, 0.0D, empty ? -1.0F : 0.0F);
	}

	/** Parses "lat,lon", each part decimal ("47.2") or sexagesimal ("47:12:34", "47:12.5"). */
	public GeoPoint2(String text) {
		// Starts at (0,0). A missing comma throws, and a part that is not a number throws
		// NumberFormatException from parseCoordinate.
		this(0.0D, 0.0D, -1.0F);
		int comma = text.indexOf(',');
		if (comma < 0) {
			throw new IllegalArgumentException("no \"lat,lon\": " + text);
		}
		setLatitude(parseCoordinate(text.substring(0, comma)));
		setLongitude(parseCoordinate(text.substring(comma + 1)));
	}

	public GeoPoint2(String latitude, String longitude) {
		this(parseCoordinate(latitude), parseCoordinate(longitude), -1.0F);
	}

	public GeoPoint2(GeoPoint2 other) {
		this(other.latitude, other.longitude, other.altitude);
	}

	/** "-47:12:34.5", "47:12.575" or "47.2096" to degrees. */
	public static double parseCoordinate(String text) {
		text = text.trim();
		// The sign is taken off first and applied to the whole sum, so "-47:30" is -47.5, not
		// -46.5.
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		double value = 0.0D;
		double unit = 1.0D;
		int start = 0;
		while (true) {
			int colon = text.indexOf(':', start);
			String part = colon < 0 ? text.substring(start) : text.substring(start, colon);
			// Each part after a colon counts 60 times less: "47:12:34.5" is 47 + 12/60 + 34.5/3600
			// = 47.209583.
			value += Double.parseDouble(part) / unit;
			if (colon < 0) {
				break;
			}
			unit *= 60.0D;
			start = colon + 1;
		}
		return negative ? -value : value;
	}

	/** The setting stores the choice index of FORMAT_NAMES. */
	public static int fromSetting(String value) {
		// Choice 0 is format 1, DDMMSS.
		return Integer.parseInt(value.trim()) + 1;
	}

	/** One axis in format 1 "DD:MM:SS", 2 "DD:MM.mmmm", 4 "DD:MM:SS.ss", else 3 "DD.ddddd". */
	public static String formatCoordinate(double value, int format) {
		StringBuffer sb = new StringBuffer();
		if (value < 0.0D) {
			sb.append('-');
			value = -value;
		}
		if (format == 1 || format == 4) {
			// rounded to the last printed digit first, so 59.999 s does not print as 60
			double seconds = format == 1 ? Math.round(value * 3600.0D) : Math.round(value * 360000.0D) / 100.0D;
			// Example: 47.2096 in format 1 is 169955 s, which prints as 47:12:35.
			int degrees = (int) (seconds / 3600.0D);
			seconds -= degrees * 3600.0D;
			int minutes = (int) (seconds / 60.0D);
			seconds -= minutes * 60.0D;
			sb.append(degrees).append(':');
			appendPadded(sb, minutes);
			sb.append(':');
			if (format == 1) {
				appendPadded(sb, (int) Math.round(seconds));
			} else {
				// Whole seconds are truncated here; appendDecimals adds the two rounded places.
				appendPadded(sb, (int) seconds);
				appendDecimals(sb, seconds, 2);
			}
		} else if (format == 2) {
			// Rounded to 1/10000 minute first, as with the seconds above. For example, 47.2096
			// prints as 47:12.5760.
			double minutes = Math.round(value * 600000.0D) / 10000.0D;
			int degrees = (int) (minutes / 60.0D);
			minutes -= degrees * 60.0D;
			sb.append(degrees).append(':');
			appendPadded(sb, (int) minutes);
			appendDecimals(sb, minutes, 4);
		} else {
			double rounded = Math.round(value * 100000.0D) / 100000.0D;
			sb.append((int) rounded);
			appendDecimals(sb, rounded, 5);
		}
		return sb.toString();
	}

	/**
	 * Adds one leading zero below 10, so 5 prints as 05.
	 */
	private static void appendPadded(StringBuffer sb, int value) {
		if (value < 10) {
			sb.append('0');
		}
		sb.append(value);
	}

	private static void appendDecimals(StringBuffer sb, double value, int places) {
		long scale = (long) Math.pow(10, places);
		long fraction = Math.round((value - Math.floor(value)) * scale);
		// Caps the fraction so rounding never carries into a new digit: 0.99996 with 4 places
		// prints .9999.
		if (fraction >= scale) {
			fraction = scale - 1;
		}
		// scale + fraction keeps leading zeros: fraction 3 with 4 places gives "10003" and then
		// "0003".
		String digits = String.valueOf(scale + fraction).substring(1);
		sb.append('.').append(digits);
	}

	/**
	 * The point in a format 1..7: "lat,lon" for 1 to 4 (read back by GeoPoint2(String)), else
	 * the grid text of UTM, CH1903 or MGRS.
	 */
	public String format(int format) {
		switch (format) {
		case 5:
			UtmPosition utm = UtmConverter.toUtm(Ellipsoids.WGS84, (float) latitude, (float) longitude);
			return utm.zone + "" + utm.band + " E " + (int) utm.easting + " N " + (int) utm.northing;
		case 6:
			return Ch1903Transform.formatSwissCoordinate(latitude, longitude, ' ');
		case 7:
			return UtmTransform.toMgrs(latitude, longitude, true, ' ');
		default:
			// Formats 1 to 4 and any number outside 5..7 end here; formatCoordinate prints unknown
			// formats as format 3.
			return formatCoordinate(latitude, format) + "," + formatCoordinate(longitude, format);
		}
	}

	/** Label/value pairs in the default format, e.g. {"Breite", "47:12:34", "Länge", "8:30:00"}. */
	public String[] getLabels() {
		switch (DEFAULT_FORMAT) {
		case 5:
			UtmPosition utm = UtmConverter.toUtm(Ellipsoids.WGS84, (float) latitude, (float) longitude);
			return new String[] {"Zone", utm.zone + "" + utm.band, "E", String.valueOf((int) utm.easting), "N", String.valueOf((int) utm.northing)};
		case 6:
			return Ch1903Transform.toSwissParts(latitude, longitude);
		case 7:
			return new String[] {"MGRS", UtmTransform.toMgrs(latitude, longitude, true, ' ')};
		default:
			return new String[] {"Breite", formatCoordinate(latitude, DEFAULT_FORMAT), "Länge", formatCoordinate(longitude, DEFAULT_FORMAT)};
		}
	}

	/** One "label: value" line per pair of getLabels, then the altitude when known. */
	public String toDisplayString() {
		String[] labels = getLabels();
		StringBuffer sb = new StringBuffer();
		// i + 1 < length skips a last label that has no value.
		for (int i = 0; i + 1 < labels.length; i += 2) {
			sb.append(labels[i]).append(": ").append(labels[i + 1]).append('\n');
		}
		if (altitude != -1.0F) {
			sb.append("Höhe: ").append((int) altitude).append('m');
		}
		// trim drops the last newline when the altitude is unknown.
		return sb.toString().trim();
	}

	/** A plain point is named by its coordinates. */
	public String getName() {
		return toShortString();
	}

	public String toShortString() {
		return format(DEFAULT_FORMAT);
	}

	public String toString() {
		return toShortString();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLat() {
		return latitude;
	}

	public double getLon() {
		return longitude;
	}

	public double getX() {
		return latitude;
	}

	public double getY() {
		return longitude;
	}

	/** Takes position and altitude of the other point. */
	public void copyFrom(GeoPoint2 other) {
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.altitude = other.altitude;
	}

	/** A point at (0,0) counts as "no position". */
	public boolean isValid() {
		// A point exactly at 0°,0° also reads as no position.
		return latitude != 0.0D || longitude != 0.0D;
	}

	public boolean differsFrom(GeoPoint2 other) {
		// null counts as different.
		return other == null || latitude != other.latitude || longitude != other.longitude;
	}

	public boolean equals(Object other) {
		// equals also compares altitude, but hashCode does not; equal points still get equal
		// hashes.
		return other instanceof GeoPoint2 && !differsFrom((GeoPoint2) other)
				&& altitude == ((GeoPoint2) other).altitude;
	}

	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	/** Distance in degrees, cheap, for nearest-point searches. */
	public double coordDistance(GeoPoint2 other) {
		// Longitude degrees are not scaled by latitude, and 179 and -179 lie 358 apart here.
		double dLat = latitude - other.latitude;
		double dLon = longitude - other.longitude;
		return Math.sqrt(dLat * dLat + dLon * dLon);
	}

	/** Distance over ground in metres, without the altitude. */
	public double horizontalDistance(GeoPoint2 other) {
		return distanceTo(other);
	}

	public double groundDistance(GeoPoint2 other) {
		return distanceTo(other);
	}

	/** Distance along the slope: the flat distance with the altitude change, when both are known. */
	public double slopeDistance(float flatDistance, GeoPoint2 other) {
		// -1 on either side means unknown, so the flat distance is returned unchanged.
		if (altitude == -1.0F || other.altitude == -1.0F) {
			return flatDistance;
		}
		double rise = altitude - other.altitude;
		return Math.sqrt(flatDistance * (double) flatDistance + rise * rise);
	}

	/** Lowers latitude and longitude to those of p where p's are smaller; true when one changed. */
	public boolean expandMin(GeoPoint2 p) {
		// Applied over a set of points starting from a copy of one of them, this gives the
		// south-west corner.
		boolean changed = false;
		if (p.latitude < latitude) {
			latitude = p.latitude;
			changed = true;
		}
		if (p.longitude < longitude) {
			longitude = p.longitude;
			changed = true;
		}
		return changed;
	}

	/** Raises latitude and longitude to those of p where p's are larger; true when one changed. */
	public boolean expandMax(GeoPoint2 p) {
		boolean changed = false;
		if (p.latitude > latitude) {
			latitude = p.latitude;
			changed = true;
		}
		if (p.longitude > longitude) {
			longitude = p.longitude;
			changed = true;
		}
		return changed;
	}

	/** Inside the box spanned by two opposite corners. */
	public boolean isWithin(GeoPoint2 a, GeoPoint2 b) {
		return latitude >= Math.min(a.latitude, b.latitude) && latitude <= Math.max(a.latitude, b.latitude)
				&& longitude >= Math.min(a.longitude, b.longitude) && longitude <= Math.max(a.longitude, b.longitude);
	}

	/** Inside the parallelogram of the corners a, b, c (b the corner between a and c). */
	public boolean isWithin(GeoPoint2 a, GeoPoint2 b, GeoPoint2 c) {
		// s and t place this point along b→a and b→c; it is inside when both are in [0, 1].
		// Corners on one line (det 0) contain nothing.
		double ux = a.longitude - b.longitude, uy = a.latitude - b.latitude;
		double vx = c.longitude - b.longitude, vy = c.latitude - b.latitude;
		double px = longitude - b.longitude, py = latitude - b.latitude;
		double det = ux * vy - uy * vx;
		if (det == 0.0D) {
			return false;
		}
		double s = (px * vy - py * vx) / det;
		double t = (ux * py - uy * px) / det;
		return s >= 0.0D && s <= 1.0D && t >= 0.0D && t <= 1.0D;
	}

	public float getAltitude() {
		return altitude;
	}
	
	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setLatitude( double latitude ) {
    	Validation.checkRange( latitude, -90, 90, "Latitude out of range [-90.0, 90]: " );
        this.latitude = latitude;
    }

    public void setLongitude( double longitude ) {
    	Validation.checkRange( longitude, -180, 180, "Longitude out of range [-180.0, 180): ");
        // 180 passes checkRange but is excluded, so the longitude range is half-open and 180 is
        // written as -180.
        if( longitude == 180 ) {
            throw new IllegalArgumentException( "Longtitude out of range [-180.0, 180): " + longitude );
        }
        this.longitude = longitude;
    }
	
	public double distanceTo(GeoPoint2 loc) {
		// Location.distanceBetween writes the distance in metres into element 0.
		Location.distanceBetween(this.latitude, this.longitude, loc.latitude, loc.longitude, distanceResult);
		return distanceResult[0];
	}
	
	public float initialBearingTo(GeoPoint2 loc) {
		return bearingTo(loc);
	}
	
	/**
	 * Forward azimuth in degrees, in [0, 360). Identical points give 0, since y and x are both 0
	 * and atan2(0, 0) is 0; the NaN of sinAlpha does not reach the result.
	 */
	public float bearingTo(GeoPoint2 loc) {
	    double lat1 = this.getLatitude();
	    double lon1 = this.getLongitude();
	    double lat2 = loc.getLatitude();
	    double lon2 = loc.getLongitude();

		// This is WGS84 flattening, about 1/298.257.
		final double FLATTENING_COEFFICIENT = 0.0033528106647474805;
		final double DEG_TO_RAD = 0.01745329252;

		double lon1Rad = DEG_TO_RAD * lon1;
		double lat1Rad = DEG_TO_RAD * lat1;
		double lon2Rad = lon2 * DEG_TO_RAD;
		double lat2Rad = lat2 * DEG_TO_RAD;

		// The factor is 1 minus the flattening, giving the tangent of the reduced latitude. At a
		// latitude of exactly ±90 the cosine is close to zero, so the tangent is very large; the
		// poles are overridden further down.
		double tanU1 = 0.9966471893352525 * Math.sin(lat1Rad) / Math.cos(lat1Rad);
		double tanU2 = 0.9966471893352525 * Math.sin(lat2Rad) / Math.cos(lat2Rad);

		double cosU1 = 1.0 / Math.sqrt(1.0 + tanU1 * tanU1);
		double sinU1 = cosU1 * tanU1;
		double cosU2 = 1.0 / Math.sqrt(1.0 + tanU2 * tanU2);
		double cosU1cosU2 = cosU1 * cosU2;
		double cosU1sinU2 = cosU1cosU2 * tanU2;
		double sinU1sinU2 = cosU1sinU2 * tanU1;

		double lam = lon2Rad - lon1Rad;
		while(true) {
		    double sinLam = Math.sin(lam);
		    double cosLam = Math.cos(lam);

		    double y = cosU2 * sinLam;
		    double x = cosU1sinU2 - sinU1 * cosU2 * cosLam;
		    double sinSigma = Math.sqrt(y * y + x * x);

		    double cosSigma = cosLam * cosU1cosU2 + sinU1sinU2;

		    double sigma = Math.atan2(sinSigma, cosSigma);
		    // When the two points are the same, sinSigma is 0 and this gives NaN.
		    double sinAlpha = sinLam * cosU1cosU2 / sinSigma;
		    double cosSqAlpha = 1.0 + -sinAlpha * sinAlpha;

		    double cosSigma2Delta = sinU1sinU2 + sinU1sinU2;
		    if (cosSqAlpha > 0.0) {
		        cosSigma2Delta = -cosSigma2Delta / cosSqAlpha + cosSigma;
		    }

		    double coeff = cosSqAlpha * ((-3.0 * cosSqAlpha + 4.0) * FLATTENING_COEFFICIENT + 4.0)
		    		* FLATTENING_COEFFICIENT / 16.0;

		    double next = ((cosSigma2Delta + cosSigma * (cosSigma2Delta * cosSigma2Delta * 2.0 - 1.0) * coeff)
		    		* sinSigma * coeff + sigma) * sinAlpha * (1.0 - coeff) * FLATTENING_COEFFICIENT + lon2Rad - lon1Rad;

		    // this test never holds, so the azimuth of the first pass is returned
		    if (!(Math.abs(lam - next) <= -12.5)) {
			    // Converts the forward azimuth from radians to degrees; a negative result is
			    // shifted into [0, 360).
			    double brng = Math.atan2(y, x) / DEG_TO_RAD;
			    if( brng < 0.0 )
			    {
			      brng += 360.0;
			    }
			    // Only lat1 is checked, and only for exactly ±90.
			    if( lat1 == 90.0 )
			    {
			      brng = 180.0;  // due south from north pole
			    }
			    else if( lat1 == -90.0 )
			    {
			      brng = 0.0;    // due north from south pole
			    }
			    return (float)brng;
		    }
		    lam = next;
		}
	}
}
