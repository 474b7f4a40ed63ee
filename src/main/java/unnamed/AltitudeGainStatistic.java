/*
 * Accumulates total climb from the altitude statistic's readings and exposes the sum through the
 * inherited total. Before the provider is running, an update that finds total still at the
 * -3000000 sentinel seeds it from the active track's totalAscent instead. The altitude statistic
 * is fetched in the constructor only when this key is not below
 * AltitudeStatistic.altitudePosition; otherwise each update retries the lookup until it succeeds.
 */
package unnamed;

public class AltitudeGainStatistic extends StatisticValue
{
	public static int	gainPosition = -3000000;
	
	private StatisticValue altitudeStatistic = null;
	
	private int			altitude = -3000000;
	private int			reference = -3000000;
	
	private int			totalGain = 0;
	
	@SuppressWarnings("unused")
	private int			pendingGain = 0;
	
	public AltitudeGainStatistic(int key)
	{
		super(key, "Höhengewinn (m)", "Dieser Wert zeigt die Summe aller Höhengewinne eines Benutzers an!",
			"statistic_hohe_gain.png");
		gainPosition = key;
		
		if (key < AltitudeStatistic.altitudePosition)
			AppLog.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + "Höhengewinn (m)");
		else
			altitudeStatistic = StatisticsProvider.getInstance().getStatistic(AltitudeStatistic.altitudePosition);
	}
	
	@Override
	public void update(LocationFix fix)
	{
		if (!StatisticsProvider.getInstance().isRunning())
		{
			// Initialize from current track
			if (total == -3000000)
			{
				Track track = AppHolder.getApp().getRouteManager().getActiveTrack();
				
				if (track != null)
				{
					// Returning here skips live evaluation for this call, so the seeded track
					// value stays in total.
					total = (int)track.totalAscent;
					return;					
				}
			}
		}
		
		// Acquire altitude statistic
		if (altitudeStatistic == null)
		{
			altitudeStatistic = StatisticsProvider.getInstance().getStatistic(AltitudeStatistic.altitudePosition);
			
			if (altitudeStatistic == null)
			{
				AppLog.logError("ERROR: " + getClass().getName() + ", no instance of StatisticValueAltitude!");
				return;
			}
		}
		
		// Evaluate value
		if (altitudeStatistic.isActive())
		{
			altitude = altitudeStatistic.getIntValue();
			
			// A rise counts only when it exceeds the reference by more than 2: with reference 100,
			// a reading of 102 changes nothing, while 103 adds 3.
			if (reference != -3000000 && reference + 2 < altitude)
			{				
				// Compute altitude delta
				totalGain += altitude - reference;
				// Each counted climb starts from the new reading; in the other branch a drop of
				// more than 2 only lowers the reference, so descents never reduce the gain.
				reference = altitude;
			}
			else if (reference == -3000000 || reference - 2 > altitude)
			{
				// Store base altitude
				reference = altitude;
			}
			
			// Update total gain
			if (totalGain != -3000000)
				total = totalGain;
			else
				total = 0;			
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		
		totalGain = 0;
		pendingGain = 0;
		
		reference = -3000000;
		altitude = -3000000;
	}
}
