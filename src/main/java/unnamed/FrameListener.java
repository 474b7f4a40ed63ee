package unnamed;

/** Receives the fixes of the LocationProvider; listeners with a higher priority come first. */
public interface FrameListener {
	void onLocationUpdate(LocationProvider source, LocationFix fix);

	int getPriority();
}
