/*
 * Filters count values by how fast they change and how much they spread in a rolling window of 10,
 * with limits set by the movement level. acceptCount returns true when a value is filtered, and
 * the first value seeds the window and the accept time. Each later value is added and its speed is
 * computed over the time since the last accepted value. It passes if either the window's standard
 * deviation or that speed is within the level's limit. accept and acceptSpeed return false for
 * every input.
 */
package unnamed;

public class TimeFilter extends AbstractFilter implements FixFilter {

	private long lastUpdate = -333333333L;
	private long lastAcceptTime = -333333333L;

	private long elapsed = -333333333L;
	private float speed = -3.3333334E08F;
	private float speedLimit = -3.3333334E08F;

	private int deviationLimit = -333333333;
	private int deviation = -333333333;
	private int violations = 0;
	private int level = -333333333;

	private int levelSlow = -333333333;
	private int levelMedium = -333333333;
	private int levelFast = -333333333;

	private RollingAverage buffer = null;
	private LevelProvider movementType = null;
	private StatisticsService service = null;

/////////////////////////////////////////////////////////////////////////////

	public TimeFilter() {
		super();

		buffer = new RollingAverage( 10 );

		deviationLimit = 4;

		levelSlow = 1;
		levelMedium = 2;
		levelFast = 3;

		service = StatisticsProvider.getInstance();
	}

/////////////////////////////////////////////////////////////////////////////

	private void updateSpeed(int position) {

		if ( elapsed > 1 ) {

			// Value per hour from milliseconds: value 10 after 2000 ms gives 3600*10/2000 = 18.0.
			// An interval of 0 or 1 ms gives speed 0.
			speed = (3600.0f * (float)position) / (float)elapsed;
		}
		else {

			speed = 0.0f;
		}
	}
	
////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean accept( final LocationFix fix )   {

		boolean accepted = false;

		return accepted;
	}

////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptSpeed( final float value )   {

		boolean accepted = false;

		return accepted;
	}

////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptCount( final int value ) {

		boolean filtered = false;

		lastUpdate = System.currentTimeMillis();

		if ( buffer.isEmpty() ) {

			buffer.addValue( value );
			lastAcceptTime = lastUpdate;
			filtered = false;
		}
		else {

			if ( movementType == null ) {

				movementType = ((StatisticsProvider)StatisticsProvider.getInstance()).getSink();

				if ( movementType == null ) {

					AppLog.writeLine( "ERROR: " + getClass().getName() + " no instance of MovementType!" );
					// The sink is cached once found; while it is absent, each call logs and
					// returns true.
					return true;
				}
			}

			level = movementType.getLevel();

			if ( level == levelSlow ) {

				speedLimit = 30;
				deviationLimit = 4;
			}
			else if ( level == levelMedium ) {

				speedLimit = 50;
				deviationLimit = 8;
			}
			else if ( level == levelFast ) {

				speedLimit = 200;
				deviationLimit = 36;
			}
			else {

				// An unknown level is logged and keeps the previous limits; speedLimit starts at a
				// large negative value, so before any known level only the deviation test can
				// pass.
				AppLog.writeLine( "FILTER: UNDIFIENED " + getClass().getName() + ", MovementType was = " + level );
			}

			// elapsed counts from the last accepted value, so it keeps growing through a run of
			// filtered values.
			elapsed = lastUpdate - lastAcceptTime;
			buffer.addValue( value );

			updateSpeed( value );
			deviation = buffer.getStdDev();

			if ( elapsed > 1000 ) {

				// The deviation limit scales with whole elapsed seconds: the medium limit of 8
				// after 3500 ms becomes 24.
				deviationLimit = deviationLimit * (int)( elapsed / 1000 );
			}

			// Either test alone is enough to keep the value.
			if ( ( deviation <= deviationLimit ) ||
				 ( speed <= speedLimit ) ) {

				if ( violations > 0 ) violations--;
				lastAcceptTime = lastUpdate;
				filtered = false;
			}
			else {

				violations++;

				// On the fourth outstanding miss the window restarts from this value, while
				// lastAcceptTime stays, so elapsed keeps counting.
				if ( violations == 4 ) {

					buffer.reset();
					buffer.addValue( value );
					violations = 0;
				}

				filtered = true;
			}
		}

		return filtered;
	}

////////////////////////////////////////////////////////////////////////////
}
