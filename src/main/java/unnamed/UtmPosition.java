package unnamed;

/** A UTM position: northing and easting in metres, zone 1..60 and latitude band letter. */
public class UtmPosition {
	public final double northing;
	public final double easting;
	public final int zone;
	public final char band;

	/**
	 * Stores the values as given; zone and band are not checked here.
	 */
	public UtmPosition(double northing, double easting, int zone, char band) {
		this.northing = northing;
		this.easting = easting;
		this.zone = zone;
		this.band = band;
	}
}
