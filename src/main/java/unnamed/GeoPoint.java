package unnamed;

import android.location.Location;

/**
 * A point with a latitude in [-90, 90] and a longitude in [-180, 180).
 */
public class GeoPoint {
	private float latitude;
	private float longitude;
	private float altitude;
	/**
	 * This array is shared by all instances, so distanceTo is not safe to call from several
	 * threads at once.
	 */
	private static float [] distanceResult = new float[1];
	
	public GeoPoint(float latitude, float longitude, float altitude) {
		this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.altitude = altitude;
	}
	
	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
	
	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setLatitude( float latitude ) {
    	Validation.checkRange( latitude, -90, 90, "Latitude out of range [-90.0, 90]: " );
        this.latitude = latitude;
    }

    public void setLongitude( float longitude ) {
    	Validation.checkRange( longitude, -180, 180, "Longitude out of range [-180.0, 180): ");
        // 180 passes checkRange but is excluded, so the longitude range is half-open and 180 is
        // written as -180.
        if( longitude == 180 ) {
            throw new IllegalArgumentException( "Longtitude out of range [-180.0, 180): " + longitude );
        }
        this.longitude = longitude;
    }
	
	public float distanceTo(GeoPoint loc) {
		// Location.distanceBetween writes the distance in metres into element 0.
		Location.distanceBetween(this.latitude, this.longitude, loc.latitude, loc.longitude, distanceResult);
		return distanceResult[0];
	}
	
	public float initialBearingTo(GeoPoint loc) {
		return bearingTo(loc);
	}
	
	public float bearingTo(GeoPoint loc) {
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
