/*
 * Publishes the altitude of each fix as total and keeps the change since the previous kept reading
 * in delta.
 */
package unnamed;

public class AltitudeStatistic extends StatisticValue
{
	public static int			altitudePosition = -3000000;
	
	private FixFilter compareFilter = null;
	
	private int					currentAltitude = -3000000;
	private int					lastAltitude = -3000000;
	
	private int					delta = -3000000;
	
	public AltitudeStatistic(int key)
	{
		super(key, "Höhe (m)", "Dieser Wert zeigt die aktuelle Höhe eines Benutzers an!", "statistic_hohe.png");
		altitudePosition = key;
		
		compareFilter = new MovementFilter();
	}
	
	@Override
	public void update(LocationFix fix)
	{
		if (fix != null)
		{
			currentAltitude = (int)fix.getPosition().getAltitude();
			
			// Fix rejected by the filter
			if (compareFilter.accept(fix))
			{
				// When compareFilter.accept returns true the reading is dropped: the value goes
				// inactive and the altitude reverts to the last kept one.
				active = false;
				currentAltitude = lastAltitude;
				delta = -3000000;
			}
			else
			{
				// Compute delta
				if (lastAltitude != -3000000)
				{
					delta = currentAltitude - lastAltitude;
					active = true;
				}

				// Only kept readings advance lastAltitude, so active becomes true from the second
				// kept reading on.
				lastAltitude = currentAltitude;
				
				// Set altitude
				if (currentAltitude != -3000000)
					total = currentAltitude;
				else
					total = 0;				
			}
		}
	}
}
