/*
 * Converts a latitude/longitude on a chosen ellipsoid to UTM northing, easting, zone number and
 * latitude band letter. The longitude is wrapped and the zone is picked from 6-degree strips, with
 * the Norway and Svalbard exceptions. A transverse Mercator series about the zone's central
 * meridian, scaled by 0.9996, then gives the projected metres.
 */
package unnamed;

public class UtmConverter
{
	public static UtmPosition toUtm(int ellipsoid, float lat, float lon)
	{
		Ellipsoid em = Ellipsoids.get(ellipsoid);
		double latDeg = lat;
		double lonDeg = lon;

		double a = em.equatorialRadius;
		double eccSquared = em.eccentricitySquared;
		double k0 = 0.9996;

		// E.g. 190 gives 370 - 360 - 180 = -170.
		double lonTemp = (lonDeg + 180) - (int)((lonDeg + 180) / 360) * 360 - 180; // -180.00 .. 179.9;

		// Degrees are multiplied by π/180. The zone below counts 6-degree strips from -180: lon 10
		// gives (int)(190/6)=31, so zone 32.
		double latRad = latDeg * 0.017453292519943295; // toRadian
		double lonRad = lonTemp * 0.017453292519943295; // toRadian

		// Basic UTM zone calculation
		int zoneNumber = (int) ((lonTemp + 180) / 6) + 1;
		// Special zone for Norway
		if (latDeg >= 56.0 && latDeg < 64.0 && lonTemp >= 3.0 && lonTemp < 12.0)
		{
			zoneNumber = 32;
		}
		// Special zones for Svalbard
		if (latDeg >= 72.0 && latDeg < 84.0)
		{
			// Between 72 and 84 degrees only the odd zones 31, 33, 35 and 37 are used, overriding
			// the strip result for 0 to 42 degrees east.
			if (lonTemp >= 0.0 && lonTemp < 9.0)
			{
				zoneNumber = 31;
			}
			else if (lonTemp >= 9.0 && lonTemp < 21.0)
			{
				zoneNumber = 33;
			}
			else if (lonTemp >= 21.0 && lonTemp < 33.0)
			{
				zoneNumber = 35;
			}
			else if (lonTemp >= 33.0 && lonTemp < 42.0)
			{
				zoneNumber = 37;
			}
		}

		// Central meridian of the zone: zone 32 gives 31*6-180+3 = 9 degrees.
		double lonOrigin = (zoneNumber - 1) * 6 - 180 + 3; // origin in middle of
		// zone
		double lonOriginRad = lonOrigin * 0.017453292519943295; // toRadian

		// Second eccentricity squared, used by C and the higher series terms.
		double eccPrimeSquared = eccSquared / (1 - eccSquared);

		// N is the prime-vertical radius of curvature, T = tan²φ, C = e'²cos²φ, and A is the
		// offset from the central meridian in radians scaled by cos φ.
		double N = a / Math.sqrt(1 - eccSquared
								 * Math.sin(latRad)
								 * Math.sin(latRad));
		double T = Math.tan(latRad) * Math.tan(latRad);
		double C = eccPrimeSquared * Math.cos(latRad) * Math.cos(latRad);
		double A = Math.cos(latRad) * (lonRad - lonOriginRad);

		// Note that the term Mo drops out of the "M" equation, because phi_0
		// is equal to zero.
		double M = a
			*	((1 - eccSquared / 4
					- 3 * eccSquared * eccSquared / 64
					- 5 * eccSquared * eccSquared * eccSquared / 256)
					* latRad
				- (3 * eccSquared / 8
					+ 3 * eccSquared * eccSquared / 32
					+ 45 * eccSquared * eccSquared * eccSquared / 1024)
					* Math.sin(2 * latRad)
				+ (15 * eccSquared * eccSquared / 256 + 45
					* eccSquared
					* eccSquared
					* eccSquared
					/ 1024)
					* Math.sin(4 * latRad)
				- (35 * eccSquared * eccSquared * eccSquared / 3072)
					* Math.sin(6 * latRad));

		// 500000 m false easting keeps eastings positive; a point on the central meridian has A =
		// 0 and lands exactly at 500000.
		float UTMEasting = (float) (k0 * N
			* (A + (1 - T + C) * A * A * A / 6
				+ (5 - 18 * T + T * T + 72 * C - 58
					* eccPrimeSquared) * A * A * A * A * A / 120) + 500000.0);

		// The meridian arc M plus the series terms gives the distance from the equator, so
		// northern points start at 0.
		float UTMNorthing = (float) (k0 * (M + N * Math.tan(latRad)
				* (A * A / 2 + (5 - T + (9 * C) + (4 * C * C)) * A * A * A
					* A / 24 + (61 - (58 * T) + (T * T) + (600 * C)
					- (330 * eccPrimeSquared))
					* A * A * A * A * A * A / 720)));

		// Southern points get the 10,000,000 m offset so their northings stay positive.
		if (latDeg < 0)
		{
			// false northing for the southern hemisphere
			UTMNorthing += 10000000.0;

		}

		// The constructor takes the northing before the easting.
		return new UtmPosition(UTMNorthing, UTMEasting, zoneNumber, getLatitudeBand(latDeg));
	}

	private static char getLatitudeBand(double latitude)
	{
		int letter;
		if (84 >= latitude && latitude >= 72)
			letter = 'X';
		else if (72 > latitude && latitude >= 64)
			letter = 'W';
		else if (64 > latitude && latitude >= 56)
			letter = 'V';
		else if (56 > latitude && latitude >= 48)
			letter = 'U';
		else if (48 > latitude && latitude >= 40)
			letter = 'T';
		else if (40 > latitude && latitude >= 32)
			letter = 'S';
		else if (32 > latitude && latitude >= 24)
			letter = 'R';
		else if (24 > latitude && latitude >= 16)
			letter = 'Q';
		else if (16 > latitude && latitude >= 8)
			letter = 'P';
		else if (8 > latitude && latitude >= 0)
			letter = 'N';
		else if (0 > latitude && latitude >= -8)
			letter = 'M';
		else if (-8 > latitude && latitude >= -16)
			letter = 'L';
		else if (-16 > latitude && latitude >= -24)
			letter = 'K';
		else if (-24 > latitude && latitude >= -32)
			letter = 'J';
		else if (-32 > latitude && latitude >= -40)
			letter = 'H';
		else if (-40 > latitude && latitude >= -48)
			letter = 'G';
		else if (-48 > latitude && latitude >= -56)
			letter = 'F';
		else if (-56 > latitude && latitude >= -64)
			letter = 'E';
		else if (-64 > latitude && latitude >= -72)
			letter = 'D';
		else if (-72 > latitude && latitude >= -80)
			letter = 'C';
		else
			letter = 'Z'; // outside the UTM latitude bands
		return (char) letter;
	}


}
