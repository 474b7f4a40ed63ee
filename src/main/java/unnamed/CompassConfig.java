package unnamed;

/**
 * The state of the magnetic compass: heading, pitch and roll in degrees from the orientation
 * sensor, and whether the settings allow the compass. The last one made is the current one.
 */
public class CompassConfig {
	/** The settings allow the compass, so the sensor may be registered. */
	public static boolean compassAvailable = false;
	/** The sensor listener is registered. */
	public static boolean listenerRegistered = false;
	private static CompassConfig instance;

	public float heading;
	public float pitch;
	public float roll;
	private final boolean enabled;

	public CompassConfig(float heading, boolean enabled, float pitch, float roll) {
		this.heading = heading;
		this.enabled = enabled;
		this.pitch = pitch;
		this.roll = roll;
		// Each new config overwrites compassAvailable and becomes the instance.
		compassAvailable = enabled;
		instance = this;
	}

	public static synchronized CompassConfig getInstance() {
		if (instance == null) {
			// The constructor stores itself as the instance. The default is disabled, which also
			// sets compassAvailable to false.
			new CompassConfig(0.0F, false, 0.0F, 0.0F);
		}
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The heading the map turns to. */
	public float getRotation() {
		return heading;
	}
}
