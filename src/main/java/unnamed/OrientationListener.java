package unnamed;

/** Receives the compass heading of the OrientationSensor. */
public interface OrientationListener {
	/** degrees, 0 = north */
	void setHeading(float heading);

	/** Degrees the listener's view is turned against the device; added to the heading. */
	int getOrientation();
}
