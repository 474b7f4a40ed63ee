/*
 * Recomputes total only on updates where timer.isInRange() is false. It reads the elapsed-time
 * statistic at ElapsedTimeValue.key and the StatisticSettings, and computes nothing while age,
 * height or weight still holds the -3000000 sentinel. The result is a basal share plus an activity
 * share, both in integer arithmetic.
 */
package unnamed;

/**
 * Estimates burned calories from the elapsed time, the body settings and the activity level. It
 * depends on the elapsed time statistic being created first.
 */
public class CaloriesStatistic extends StatisticValue
{
	public static int					caloriesPosition = -3000000;
	
	private int							totalCalories = -3000000;
	private int							metabolicCalories = -3000000;
	private int							hourlyBase = -3000000;
	private int							auxCounter = -3000000;
	private int							spareCounter = -3000000;
	private int							spareTotal = -3000000;
	private int							activityType = -3000000;
	private int							metsFactor = -3000000;
	private boolean						enabled = true;
	/**
	 * Divisor that turns the elapsed-time statistic's getElapsed() value into hourlyBase.
	 */
	private int							intervalMillis =  60000;
	
	private StatisticsService			manager = null;
	private LevelProvider	levelHelper = null;
	
	private RangeFilter						timer = null;
	
	private int							sourcePosition = -3000000;
	
	public CaloriesStatistic(int key, boolean silent, int intervalSeconds, int interval1, int interval2)
	{
		super(key, "Kalorien (kcal)", "Dieser Wert zeigt die verbrannten Kalorien an!", "statistic_cal.png");
		caloriesPosition = key;
		
		sourcePosition = ElapsedTimeValue.key;
		
		manager = StatisticsProvider.getInstance();
		
		timer = new RangeFilter();
		
		if (caloriesPosition < sourcePosition)
			AppLog.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + "Kalorien (kcal)");
	}
	
	@Override
	public void update(LocationFix fix)
	{
		if (!timer.isInRange())
		{
			// Elapsed time in intervals of 60000
			hourlyBase = (int)(((ElapsedTimeValue)manager.getStatistic(sourcePosition)).getElapsed() / intervalMillis);
			
			// Acquire level provider
			if (levelHelper == null)
			{
				// Each update returns early until manager.getSink() supplies a provider, so no
				// calories are computed before one exists.
				levelHelper = manager.getSink();
				
				if (levelHelper == null)
					return;
			}
			
			// Get settings
			StatisticSettings settings = StatisticSettings.getInstance();
			
			// Calculate calories
			if (settings.age != -3000000 && settings.height != -3000000 && settings.weight != -3000000)
			{
				// Compute metabolic rate
				if (settings.male)
					metabolicCalories = (settings.weight * 1000 + settings.height * 625 - settings.age * 500 + 500) / 1440;
				else
					metabolicCalories = (settings.weight * 1000 + settings.height * 625 - settings.age * 500 - 16100) / 1440;
				
				activityType = settings.activity;
				
				// Activity 0 gives factor 30 and activity 1 gives 45; any other value gives 200 /
				// 100, which integer division makes 2.
				if (activityType == 0)
					metsFactor = 30;
				else if (activityType == 1)
					metsFactor = 45;
				else
					metsFactor = 200 / 100;
				
				// Basal share for the elapsed time
				int basal = (metabolicCalories * hourlyBase) / 100;
				
				// Example, male, weight 70, height 175, age 30, hourlyBase 60, activity 0: the
				// metabolic value is (70000 + 109375 - 15000 + 500) / 1440 = 114, the basal share
				// is 114 * 60 / 100 = 68, and the activity share is 70 * 30 * 60 / 60 * 100 / 419
				// = 501, giving 569.
				totalCalories = (settings.weight * metsFactor * hourlyBase) / 60 * 100 / 419 + basal;
				total = totalCalories;
			}
		}
	}
}
