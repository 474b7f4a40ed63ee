/*
 * Accumulates total descent from the altitude statistic's readings and exposes the sum through the
 * inherited total. Before the provider is running, an update that finds total still at the
 * -3000000 sentinel seeds it from the active track's totalDescent instead. The altitude statistic
 * is fetched in the constructor only when this position is not below
 * AltitudeStatistic.altitudePosition; otherwise each update retries the lookup until it succeeds.
 */
package unnamed;

public class AltitudeLossStatistic extends StatisticValue
{
	public static int	lossPosition = -3000000;

	private StatisticValue altitudeStatistic = null;
	
	private int			altitude = -3000000;
	private int			reference = -3000000;
	
	private int			totalLoss = 0;
	
	@SuppressWarnings("unused")
	private int			pendingLoss = 0;
	
	public AltitudeLossStatistic(int position)
	{
		super(position, "Höhenverlust (m)", "Dieser Wert zeigt die Summe aller Höhenverluste eines Benutzers an!",
			"statistic_hohe_loss.png");
		lossPosition = position;
		
		if (position < AltitudeStatistic.altitudePosition)
			AppLog.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + "Höhenverlust (m)");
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
					total = (int)track.totalDescent;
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
			
			// A fall counts only when it exceeds the reference by more than 2: with reference 100,
			// a reading of 98 changes nothing, while 97 adds 3.
			if (reference != -3000000 && reference - 2 > altitude)
			{				
				// Compute altitude delta				
				totalLoss += reference - altitude;
				// Each counted descent starts from the new reading; in the other branch a rise of
				// more than 2 only raises the reference, so climbs never reduce the loss.
				reference = altitude;
			}
			else if (reference == -3000000 || reference + 2 < altitude)
			{
				// Store base altitude
				reference = altitude;
			}
			
			// Update total loss
			if (totalLoss != -3000000)
				total = totalLoss;
			else
				total = 0;			
		}		
	}
	
	@Override
	public void reset()
	{
		super.reset();
		
		totalLoss = 0;
		pendingLoss = 0;
		
		reference = -3000000;
		altitude = -3000000;
	}
}
