package javax.microedition.location;

/**
 * A position with its accuracy. a() latitude, b() longitude, c() altitude, d() horizontal and e()
 * vertical accuracy in metres.
 */
public class QualifiedCoordinates {
	private final double latitude;
	private final double longitude;
	private final float altitude;
	private final float horizontalAccuracy;
	private final float verticalAccuracy;

	/**
	 * The values are stored as given and never change. Latitude and longitude are double, the rest
	 * float.
	 */
	public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}

	public double a() {
		return latitude;
	}

	public double b() {
		return longitude;
	}

	public float c() {
		return altitude;
	}

	public float d() {
		return horizontalAccuracy;
	}

	public float e() {
		return verticalAccuracy;
	}
}
