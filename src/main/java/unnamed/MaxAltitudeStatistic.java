/*
 * Keeps the highest altitude seen so far in total. While the provider is not running and total is
 * still the sentinel, it seeds from the active track's maxPoint. Otherwise each update reads the
 * altitude statistic at the position copied from AltitudeStatistic.altitudePosition in the
 * constructor.
 */
package unnamed;

public class MaxAltitudeStatistic extends StatisticValue
{
	public static int			maxPosition = -3000000;
	
	private StatisticsService	manager = null;

	private int					altitudePosition = -3000000;
	private int					maxAltitude = -3000000;
	private int					current = -3000000;
	
	public MaxAltitudeStatistic(int position)
	{
		super(position, "Max.Höhe (m)", "Dieser Wert zeigt die höchste Höhe, die ein Benutzer bis jetzt erreicht hat!",
			"statistic_hohe_max.png");
		maxPosition = position;
		
		altitudePosition = AltitudeStatistic.altitudePosition;
		
		manager = StatisticsProvider.getInstance();
		
		if (maxPosition < altitudePosition)
			AppLog.logDeviceError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + "Max.Höhe (m)");
	}
	
	@Override
	public void update(LocationFix fix)
	{
		if (!manager.isRunning())
		{
			// Initialize from current track
			if (total == -3000000)
			{
				Track track = AppHolder.getApp().getRouteManager().getActiveTrack();
				
				if (track != null)
				{
					if (track.maxPoint != null)
					{
						total = (int)track.maxPoint.getAltitude();
						maxAltitude = total;
						return;						
					}
				}
			}
		}
		
		current = manager.getStatistic(altitudePosition).getIntValue();

		// Only active readings count, and an equal reading also replaces the maximum; until one
		// arrives, total shows 0.
		if (manager.getStatistic(altitudePosition).isActive())
		{
			// Store max altitude
			if (maxAltitude <= current || maxAltitude == -3000000)
				maxAltitude = current;
		}
		
		// Update maximum altitude
		if (maxAltitude != -3000000)
			total = maxAltitude;
		else
			total = 0;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		
		// The sentinel makes the next active reading the new maximum.
		maxAltitude = -3000000;
		current = -3000000;
	}	
}
