/*
 * Keeps the lowest altitude seen so far in total. While the provider is not running and total is
 * still the sentinel, it seeds from the active track's minPoint. Otherwise each update reads the
 * altitude statistic at the position copied from AltitudeStatistic.altitudePosition in the
 * constructor.
 */
package unnamed;

public class MinAltitudeStatistic extends StatisticValue
{
	public static int			minPosition = -3000000;
	
	private StatisticsService	manager = null;

	private int					altitudePosition = -3000000;
	private int					minAltitude = -3000000;
	private int					current = -3000000;
	
	public MinAltitudeStatistic(int position)
	{
		super(position, "Min.Höhe (m)", "Dieser Wert zeigt die niedrigste Höhe, die ein Benutzer bis jetzt erreicht hat!",
			"statistic_hohe_min.png");
		minPosition = position;
		
		altitudePosition = AltitudeStatistic.altitudePosition;
		
		manager = StatisticsProvider.getInstance();
		
		if (minPosition < altitudePosition)
			AppLog.logDeviceError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + "Min.Höhe (m)");
	}
	
	@Override
	public void update(LocationFix fix)
	{
		if (!manager.isRunning())
		{
			if (total == -3000000)
			{
				Track track = AppHolder.getApp().getRouteManager().getActiveTrack();
				
				if (track != null)
				{
					if (track.minPoint != null)
					{
						total = (int)track.minPoint.getAltitude();
						minAltitude = total;
						return;						
					}
				}
			}
		}
		
		// Only active readings are read and compared, and an equal reading also replaces the
		// minimum; until one arrives, total shows 0.
		if (manager.getStatistic(altitudePosition).isActive())
		{
			current = manager.getStatistic(altitudePosition).getIntValue();

			// Check minimum altitude
			if (minAltitude >= current || minAltitude == -3000000)
				minAltitude = current;
		}

		// Update total minimum altitude
		if (minAltitude != -3000000)
			total = minAltitude;
		else
			total = 0;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		
		current = -3000000;
		// The sentinel makes the next active reading the new minimum.
		minAltitude = -3000000;
	}	
}
