/*
 * Filters speeds against a rolling window of the last 10, and acceptSpeed returns true when a
 * value is filtered. The first value only seeds the window. Each later value is added first and is
 * kept if the window's standard deviation is below minDeviation or the value lies strictly within
 * rangeWidth of the average; both bounds depend on the movement level. Hits lower the violation
 * count and misses raise it, and the fourth outstanding miss restarts the window. accept and
 * acceptCount return false for every input.
 */
package unnamed;

public class SpeedFilter extends AbstractFilter implements FixFilter {

	private int violations = 0;
	private int level = -333333333;

	private int levelSlow = -333333333;
	private int levelMedium = -333333333;
	private int levelFast = -333333333;

	private RollingAverage window = null;
	private float average = -3.3333334E08F;
	private float stdDev = -3.3333334E08F;
	private float rangeWidth = -3.3333334E08F;
	private float minDeviation = -3.3333334E08F;

	private LevelProvider levelProvider = null;

/////////////////////////////////////////////////////////////////////////////

	public SpeedFilter() {
		super();

		window = new RollingAverage( 10 );
		rangeWidth = 10;
		
		levelSlow = 1;
		levelMedium = 2;
		levelFast = 3;
	}

/////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean accept( final LocationFix fix ) {

		boolean accepted = false;

		return accepted;
	}

/////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptCount( final int value ) {

		boolean accepted = false;

		return accepted;
	}

//////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean acceptSpeed( final float speed ) {

		boolean filtered = false;

		if ( window.isEmpty() ) {

			average = speed;
			window.addValue( speed );

			filtered = false;
		}
		else {

			// The sink is cached once found; while it is absent, each call returns true.
			if ( levelProvider == null ) {

				levelProvider = ((StatisticsProvider)StatisticsProvider.getInstance()).getSink();

				if ( levelProvider == null ) {

					return true;
				}
			}

			level = levelProvider.getLevel();

			// An unknown level keeps the previous bounds; before any known level, minDeviation
			// keeps its large negative start, so only the range test can pass.
			if ( level == levelSlow ) {

				rangeWidth = 10;
				minDeviation = 3;
			}
			else if ( level == levelMedium ) {

				rangeWidth = 25;
				minDeviation = 8;
			}
			else if ( level == levelFast ) {

				rangeWidth = 35;
				minDeviation = 10;
			}

			// The new speed is in the window before average and stdDev are taken, so it pulls the
			// band toward itself.
			window.addValue( speed );

			stdDev = window.getStdDev();
			average = window.getAverage();

			// && binds tighter than ||. At medium level with average 40 and stdDev 12, the band is
			// 15..65, so 60 passes and 70 fails.
			if ( ( stdDev < minDeviation )  ||
		   		 ( average - rangeWidth ) < speed &&
			     speed < ( average + rangeWidth ) )  {

				if ( violations > 0 ) violations--;
				filtered = false;
			}
			else {

				violations++;

				// On the fourth outstanding miss the window restarts from this speed alone.
				if ( violations == 4 ) {

					window.reset();
					window.addValue( speed );

					violations = 0;
				}

				filtered = true;
			}
		}

		return filtered;
	}

}
