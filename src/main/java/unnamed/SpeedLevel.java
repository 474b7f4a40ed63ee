package unnamed;

/**
 * Maps the rolling average of recent positive speeds to level 1 to 4. The thresholds are 15, 30
 * and 130.
 */
public class SpeedLevel implements ChangeListener, LevelProvider
{
	private float				speed = 0.0f;
	private int					level = -1;
	
	private StatisticsService	manager = null;
	private RollingAverage		speedHistory = null;
	
	private CurrentSpeedValue		speedStatistic = null;
	
	public SpeedLevel()
	{
		manager = StatisticsProvider.getInstance();
		manager.addListener(this);
		
		speedHistory = new RollingAverage(30);
		level = 1;
		
		speedStatistic = (CurrentSpeedValue)manager.getStatistic(CurrentSpeedValue.key);		
		if (speedStatistic == null)
			AppLog.writeLine("ERROR: " + getClass().getName() + ", no StatisticValueSpeed available!");
	}
	
	@Override
	public void onChanged()
	{
		// Get current speed
		speed = speedStatistic.getFloatValue();

		// Only positive speeds enter the history
		if (speed > 0)
			speedHistory.addValue(speed);
	
		// Compute average speed
		speed = speedHistory.getAverage();
		
		// Evaluate speed
		if (speed < 15.0f)
			level = 1;
		else if (speed < 30.0f)
			level = 2;
		else if (speed < 130.0f)
			level = 3;
		else
			level = 4;
	}

	/**
	 * Returns the current speed level
	 * 
	 * @return The current speed level
	 */
	@Override
	public int getLevel()
	{
		return level;
	}
}
