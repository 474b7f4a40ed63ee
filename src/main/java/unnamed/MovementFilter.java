/*
 * Filters location fixes and count values against a rolling average of up to 10 counts, using a
 * tolerance band chosen by the current movement level. accept compares the altitude change with
 * the distance to the last kept position and passes plausible points to acceptCount; rejected
 * points return true. acceptCount returns true when a value is filtered out, and the first values
 * only seed the buffer. rejectCount is shared by both methods, and four misses in a row restart
 * the buffer so that a lasting change is adopted.
 */
package unnamed;

public class MovementFilter extends AbstractFilter implements FixFilter {

	private GeoPoint2 lastPosition;
	/**
	 * -333333333 marks "no value yet" and sends acceptCount into its seeding branch.
	 */
	private int lastValue = -333333333;
	private int lastTime = -333333333;
	private int rejectCount = 0;
	private int threshold = -333333333;

	private int movementType = -333333333;
	private int slowType = -333333333;
	private int mediumType = -333333333;
	private int fastType = -333333333;

	private long callTime = -333333333L;
	private long lastCallTime = -333333333L;

	private LevelProvider levelProvider = null;

	private RollingAverage buffer = null;

/////////////////////////////////////////////////////////////////////////////

	public MovementFilter() {
		super();

		buffer = new RollingAverage( 10 );
		slowType = 1;
		mediumType = 2;
		fastType = 3;
	}


/////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean accept( final LocationFix fix ) {

		boolean accepted = true;
		GeoPoint2 gp = fix.getPosition();

		// The altitude, truncated to int, is the value handed on to acceptCount.
		int time = (int)gp.getAltitude();

		// The first fix is its own reference, so distance and momentum are 0 and it is passed on.
		if ( lastPosition == null ) {
			lastPosition = gp;
		}

		double distance = gp.distanceTo( lastPosition );

		double deltaT = Math.abs( time - lastPosition.getAltitude() );

		// change relative to the distance covered since the last accepted point
		double momentum = 0.0;
		// Zero distance leaves momentum at 0 and avoids dividing by zero: a change of 30 over 50 m
		// gives 0.6 and is kept, while 80 over 50 gives 1.6 and is rejected.
		if ( distance > 0.0 ) {
			momentum = deltaT / distance;
		}

		if ( momentum < 1.0 ) {

			lastPosition = gp;
			accepted = acceptCount( time );
		}
		else {
			// unrealistic data, rejected

			rejectCount++;
		}

		return accepted;
	}

////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptSpeed( final float value ) {

		// always accepted

		return true;
	}

////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptCount( final int value ) {

		int average;
		boolean filtered = true;

		callTime = System.currentTimeMillis();

		average = buffer.getAverageInt();
		// Until the buffer averages non-zero, each value only seeds it; -1 is never added.
		if ( lastValue == -333333333 || average == 0 ) {

			lastValue = value;
			lastCallTime = callTime;

			if ( value != -1 ) buffer.addValue( value );
			filtered = true;
		}
		else {

			// The band is centred on the buffer average, not on the previous raw value.
			lastValue = average;

			if ( levelProvider == null ) {

				// The sink lookup is cached once found; while it is absent, each call logs and
				// returns true.
				levelProvider = ((StatisticsProvider)StatisticsProvider.getInstance()).getSink();

				if ( levelProvider == null ) {

					AppLog.writeLine( "ERROR: " + getClass().getName() + " no instance of MovementType!" );
					return true;
				}
			}

			movementType = levelProvider.getLevel();

			// Band half-width is 12 for slow or unknown levels, 14 for medium and 20 for fast.
			if ( movementType == slowType ) {

				threshold = 12;
			}
			else if ( movementType == mediumType ) {

				threshold = 14;
			}
			else if ( movementType == fastType )  {

				threshold = 20;
			}
			else {

				threshold = 12;
			}

			// The band is strict: with average 100 and threshold 12, values 89..111 are taken in,
			// while 88 or 112 are filtered.
			if ( ( lastValue - threshold ) < value && value < ( lastValue + threshold ) ) {

				buffer.addValue( value );
				filtered = false;
				rejectCount = 0;
			}
			else {

				rejectCount++;

				// On the fourth consecutive miss the buffer restarts, and the value below is added
				// either way, so a real jump becomes the new average.
				if ( rejectCount == 4 ) {

					buffer.reset();
					rejectCount = 0;
				}

				buffer.addValue( value );

				filtered = true;
			}
		}

		return filtered;
	}

/////////////////////////////////////////////////////////////////////////////

}
