/*
 * Shows the length of the active track, with total set to its distance times 0.1, truncated, so
 * 12345 gives 1234. Without an active track the value is inactive and total is -3000000.
 */
package unnamed;

public class TourDistanceValue extends StatisticValue
{
    public static int key = -3000000;
    private Track tour = null;

    public TourDistanceValue( int key )
    {
        super( key, "Tourlänge (km)", "Dieser Wert zeigt die Länge der aktuellen Tour an!", 100, "statistic_distance.png" );
        TourDistanceValue.key = key;
    }

    @Override
    public void update( LocationFix f )
    {
        this.tour = AppHolder.getApp().getRouteManager().getActiveTrack();

        if ( tour == null )
        {
            active = false;
            total = -3000000;
        }
        else
        {
            active = true;
            total = (int)( tour.getDistance() * 0.1f );
        }
    }
}
