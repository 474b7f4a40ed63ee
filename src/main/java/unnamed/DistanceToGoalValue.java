/*
 * Reports how far the current position is from the end of the active track: the track length minus
 * the distance already reached along it. With no track, or no nearest point, the value goes
 * inactive with zero. It is recomputed only when the nearest track index changes.
 */
package unnamed;

public class DistanceToGoalValue extends StatisticValue
{
    public static int key = -3000000;
    private Track tour = null;
    private int nearestIndex = -3000000;
    private int lastIndex = -3000000;

    public DistanceToGoalValue( int key )
    {
        super( key, "Zieldistanz (km)", "Dieser Wert zeigt die Entfernung in Meter von der aktuellen Position bis zum Tour-Ziel!", 1000, "statistic_distance_end.png" );
        DistanceToGoalValue.key = key;
    }

    @Override
    public void update( LocationFix f )
    {
        this.tour = AppHolder.getApp().getRouteManager().getActiveTrack();

        if ( tour == null )
        {
            active = false;
            total = 0;
            return;
        }
        // A null fix leaves the previous value and active flag untouched.
        if ( f != null )
        {
            nearestIndex = tour.findNearestIndex( f.getPosition() );
            if ( nearestIndex == -1 )
            {
                active = false;
                total = 0;
                return;
            }

            if ( nearestIndex != lastIndex )
            {
                int value = (int)tour.getDistance() - tour.getDistanceAt( f.getPosition() );

                // If total still holds -3000000 it becomes 0 instead of the new value. Example: a
                // 12000 track reached at 4500 gives 7500.
                total = ( total != -3000000 ) ? (total = value) : 0;
                lastIndex = nearestIndex;
            }

            active = true;
        }
    }

    @Override
    public void reset()
    {
        super.reset();
    }
}
