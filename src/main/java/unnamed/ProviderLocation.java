/*
 * Fixed snapshot of one fix produced by nk, whose quality level is graded from accuracy, satellite
 * count and the provider's current state.
 */
package unnamed;

class ProviderLocation implements LocationFix {
	
	final nk provider;

    final float accuracy;
    final GeoPoint2 coordinates;
    final float course;
    final float speed;
    final int satellites;
    final int fixQuality;

	ProviderLocation(nk prov, float accuracy, GeoPoint2 coordinates, float course, float speed, int satellites, int fixQuality) {
		super();
		this.provider = prov;
		this.accuracy = accuracy;
		this.coordinates = coordinates;
		this.course = course;
		this.speed = speed;
		this.satellites = satellites;
		this.fixQuality = fixQuality;
	}

	@Override
	public float getAccuracy() {
		return accuracy;
	}

	@Override
	public GeoPoint2 getPosition() {
		return coordinates;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public float getCourse() {
		return course;
	}

	@Override
	public float getSpeed() {
		return speed;
	}

	/**
	 * 0 = Keine Signale; 1 = GPRS geeignet; 2 = GPS weak, möglich; 3 = GPS
	 * gut, stable; 4= GPS hervorragend, exakt
	 */
	@Override
	public int getQualityLevel() {
		// A non-positive accuracy counts as no DOP. Grading happens only while provider.state is
		// 1; otherwise the result is -1. With a satellite count, each tier also needs more than 4,
		// 3 or 2 satellites, so accuracy 40 with 3 satellites fails the first two tiers and gets
		// 2. With count -1 only accuracy decides.
		boolean validDOP = accuracy > 0.0F;
		if (satellites != -1)
		{
			if (provider.state == 1)
			{
				if (validDOP && accuracy < 50F && satellites > 4)
				{
					return 4;
				}
				if (validDOP && accuracy < 150F && satellites > 3)
				{
					return 3;
				}
				if (validDOP && accuracy < 300F && satellites > 2)
				{
					return 2;
				}
				// Level 1 needs accuracy under 1500 or more than 2 satellites.
				return validDOP && accuracy < 1500F || satellites > 2 ? 1 : 0;
			}
		} else if (provider.state == 1)
		{
			if (validDOP && accuracy < 50F)
			{
				return 4;
			}
			if (validDOP && accuracy < 150F)
			{
				return 3;
			}
			if (validDOP && accuracy < 300F)
			{
				return 2;
			}
			return !validDOP || accuracy >= 1500F ? 0 : 1;
		}
		return -1;
	}

	@Override
	public int getSatellites() {
		return satellites;
	}

	@Override
	public int getFixState() {
		return fixQuality;
	}

	@Override
	public String toString() {
		// Prints provider.state as it is now, not as it was when the fix was made.
		return coordinates + " accuracy: " + accuracy + " course: " + course
				+ " speed: " + speed + " satellites: " + satellites
				+ " state: " + provider.state;
	}
}
