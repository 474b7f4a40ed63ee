/*
 * Accumulates distance travelled from successive fixes into total. Each segment, measured from the
 * last kept location, is tested first by averageFilter and then by compareFilter. Only a segment
 * that passes neither reaches the total. The total then follows the active track's distance at the
 * fix when a track exists, and otherwise adds the segment.
 */
package unnamed;

public class DistanceStatistic extends StatisticValue
{
	public static int		distancePosition = -3000000;
	
	private GeoPoint2		lastLocation = null;
	private GeoPoint2		currentLocation = null;	
	
	private int				segmentDistance = -3000000;
	
	private Track			track = null;
	
	private FixFilter compareFilter = null;
	private FixFilter averageFilter = null;
	
	public DistanceStatistic(int key)
	{
		super(key, "Entfernung (km)", "Dieser Wert zeigt die zurückgelegte Entfernung eines Benutzers an!",
			1000, "statistic_distance_start.png");
		distancePosition = key;
		
		averageFilter = new RangeFilter(10, 1);
		compareFilter = new TimeFilter();
		
		if (distancePosition < AltitudeStatistic.altitudePosition)
			AppLog.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + "Entfernung (km)");
	}
	
	@Override
	public void update(LocationFix fix)
	{
		if (fix != null)
		{
			// Store new location
			currentLocation = fix.getPosition();
			
			if (lastLocation == null)
			{
				lastLocation = currentLocation;
				total = 0;
			}
			else
			{
				// Compute distance
				segmentDistance = (int)lastLocation.distanceTo(currentLocation);
				
				// A segment accepted here marks the value active but leaves lastLocation in place,
				// so the next segment is measured from the same point.
				if (averageFilter.acceptCount(segmentDistance))
					active = true;
				else
				{
					if (compareFilter.acceptCount(segmentDistance))
					{
						// After a rejection getSegmentDistance returns the sentinel.
						segmentDistance = -3000000;
						active = false;
					}
					else
					{
						// Get current session
						track = AppHolder.getApp().getRouteManager().getActiveTrack();
						
						// Set distance
						if (track != null)
						{
							int distance = track.getDistanceAt(fix.getPosition());
							
							if (total != -3000000)
								total = distance;
							else
								total = 0;
						}
						else
						{
							if (total != -3000000)
								total = total + segmentDistance;
							else
								total = 0;
						}
						
						lastLocation = currentLocation;
						
						active = true;					
					}
				}
			}
		}
	}
	
	public int getSegmentDistance()
	{
		return segmentDistance;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		
		// With lastLocation cleared, the next fix restarts total at 0.
		lastLocation = null;
		currentLocation = null;
	}
}
