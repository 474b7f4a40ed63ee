/*
 * Filters location updates before passing them to another FrameListener. Updates without a
 * provider are dropped. Updates in a state other than 1, or without a fix, are passed on at once.
 * All others must pass an accuracy window and a satellite check, then either the time interval or
 * the distance threshold.
 */
package unnamed;

public class ThrottledLocationListener implements FrameListener {
	long lastSent;
	long lastChecked;
	GeoPoint2 lastFix;
	long intervalMs;
	long distanceThreshold;
	/**
	 * The value 1000 marks a bound as unset. A fix is dropped when its accuracy is below minRange
	 * or above maxRange, unless its accuracy is -1.
	 */
	float minRange = 1000f;
	float maxRange = 1000f;
	boolean hasFullFix;
	FrameListener listener;

	public ThrottledLocationListener(FrameListener listener, int intervalMs,
			int distanceThreshold, float minRange, float maxRange) {
		super();
		this.listener = listener;
		this.intervalMs = intervalMs;
		this.distanceThreshold = distanceThreshold;
		lastSent = 0l;
		this.minRange = minRange;
		this.maxRange = maxRange;
		hasFullFix = LocationProvider.getSourceType() == 1;
	}

	public ThrottledLocationListener(FrameListener listener, int intervalMs,
			int distanceThreshold) {
		this(listener, intervalMs, distanceThreshold, 1000f, 1000f);
	}

	public ThrottledLocationListener(FrameListener listener, int intervalMs) {
		this(listener, intervalMs, 0);
	}

	@Override
	public void onLocationUpdate(LocationProvider provider, LocationFix gpsFix) {
		if (provider == null) {
			return;
		}
		if (provider.getCurrentState() != 1
				|| gpsFix == null) {
			listener.onLocationUpdate(provider, gpsFix);
			return;
		}
		float floatingRange = gpsFix.getAccuracy();
		if (floatingRange != -1) {
			if ((minRange != 1000f && (floatingRange < minRange))
					|| (maxRange != 1000f && (floatingRange > maxRange))) {
				return;
			}
		}
		if (gpsFix instanceof GpsFix) {
			GpsFix f = (GpsFix) gpsFix;
			// Fewer than 3 satellites is tolerated only until a fix with 3 or more has been seen,
			// and not at all when the source type is 1.
			if ((f.getSatellites() < 3)) {
				if (hasFullFix) {
					return;
				}
			} else {
				hasFullFix = true;
			}
		}
		boolean process = false;
		long currentTime = System.currentTimeMillis();
		// Time based throttler
		if (intervalMs > 0) {
			long diff = currentTime - lastSent;
			if (lastSent == 0 || diff > intervalMs) {
				process = true;
			}
		}
		// Distance based throttler
		if (process == false) {
			if (distanceThreshold > 0) {
				if (lastFix == null) {
					process = true;
				} else {
					// Distance is measured at most once a second. With a threshold of 50, a fix 80
					// away is sent even inside intervalMs, and one 30 away is not.
					if (currentTime - lastChecked > 1000l) {
						lastChecked = currentTime;
						int dist = (int) Math.abs(gpsFix.getPosition()
								.distanceTo(lastFix));
						if (dist > distanceThreshold) {
							process = true;
						}
					}
				}
			}
		}
		if (process) {
			lastSent = currentTime;
			lastFix = gpsFix.getPosition();
			listener.onLocationUpdate(provider, gpsFix);
		}
	}

	@Override
	public int getPriority() {
		return 2;
	}
}
