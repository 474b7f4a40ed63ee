/*
 * Checks counts or speeds against a fixed upper limit chosen by mode: mode 1 tests counts against
 * maxCount, mode 2 tests speeds against maxSpeed, and any other mode passes everything. The limit
 * comes from one of the two-argument constructors. The no-argument constructor instead binds the
 * statistics service that isInRange reads. accept returns false for every fix.
 */
package unnamed;

public class RangeFilter extends AbstractFilter implements FixFilter {

	private int lastDistance;
	private int mode = -333333333;
	private int maxCount = -333333333;
	private float maxSpeed = -3.3333334E08F;

	private StatisticsService settings = null;

/////////////////////////////////////////////////////////////////////////////

	public RangeFilter() {
		super();

		settings = StatisticsProvider.getInstance();
	}

/////////////////////////////////////////////////////////////////////////////

	public RangeFilter( final float max, final int mode ) {
		super();

		this.maxSpeed = max;
		this.mode = mode;
	}

/////////////////////////////////////////////////////////////////////////  

	public RangeFilter( final int max, final int mode ) {
		super();

		this.maxCount = max;
		this.mode = mode;
	}

/////////////////////////////////////////////////////////////////////////

	@Override
	public boolean accept( final LocationFix fix ) {

		boolean accept = false;
		return accept;

	}

/////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptCount( final int value ) {

		boolean accept = true;

		if ( mode == 1 ) {

			// The limit is exclusive: with maxCount 100, 99 passes and 100 fails.
			if ( value < maxCount ) {

				accept = true;
			}
			else {

				accept = false;
			}
		}

		return accept;
	}

/////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptSpeed( final float value ) {

		boolean accept = true;

		if ( mode == 2 ) {

			// The same exclusive test for speed: with maxSpeed 50.0, 49.9 passes and 50.0 fails.
			if ( value < maxSpeed ) {

				accept = true;
			}
			else {

				accept = false;
			}
		}

		return accept;
	}

/////////////////////////////////////////////////////////////////////////////

	public boolean isInRange() {

		boolean inRange = true;
	
		int value = settings.getStatistic( DistanceStatistic.distancePosition ).getIntValue();	  
		int speed = settings.getStatistic( CurrentSpeedValue.key ).getIntValue();

		// True when the distance has not changed since the last call or speed is 0; otherwise the
		// new distance is stored and false is returned, so two calls with the same new distance
		// give false, then true.
		if ( value == lastDistance || speed == 0 ) {
			
			inRange = true;		
		}
		else {

			lastDistance = value;
			inRange = false;
		}

		return inRange;
	}
}
