package unnamed;

/**
 * A GPS fix, from the phone's location provider (ProviderLocation) or an NMEA receiver
 * (GpsFix2).
 */
public interface LocationFix {
	/**
	 * Read the position only when isValid is true.
	 */
	GeoPoint2 getPosition();

	/** True when the fix carries a position. */
	boolean isValid();

	/** Accuracy in metres (NMEA: hdop). */
	float getAccuracy();

	/** 0 no signal .. 4 excellent, -1 unknown. */
	int getQualityLevel();

	/** Fix flags; 131072 marks a position from the cell network (JSR-179 MTY_NETWORKBASED). */
	int getFixState();

	int getSatellites();

	/** m/s */
	float getSpeed();

	/** degrees */
	float getCourse();
}
