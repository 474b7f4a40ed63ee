/*
 * Converts each fix's speed from m/s to km/h and runs it through two filters that set both the
 * shown speed and the active flag. The average, maximum and pace values all check that flag. total
 * holds the speed times ten, truncated, so 4 m/s gives 14.4 km/h and total 144.
 */
package unnamed;

public class CurrentSpeedValue extends StatisticValue
{
    public static int key = -3000000;
    private FixFilter outlierFilter = null;
    private FixFilter jitterFilter = null;
    private float speed = -3E06F;
    private float lastSpeed = -3E06F;

    public CurrentSpeedValue( int key )
    {
        super( key, "Geschw. (km/h)", "Dieser Wert zeigt die aktuelle Geschwindigkeit eines Benutzers an!", 10, "statistic_speed.png" );
        CurrentSpeedValue.key = key;

        // Silently filter outliers
        jitterFilter = new RangeFilter( 1.0f, 2 );
        outlierFilter = new SpeedFilter();
    }

    @Override
    public void update( LocationFix f )
    {
        if ( f == null )
        {
            return;
        }

        speed = f.getSpeed() * 3.6f; // 1m/s --> 3,6km/h

        // A speed accepted by the range filter is reported as zero but still counts as active.
        if ( jitterFilter.acceptSpeed( speed ) )
        {
            active = true;
            speed = 0;
        }
        else if ( outlierFilter.acceptSpeed( speed ) )
        {
            // A speed accepted by the speed filter marks the reading inactive and repeats the last
            // good speed, or zero if none has been seen yet.
            active = false;
            if ( lastSpeed != -3E06F )
            {
                speed = lastSpeed;
            }
            else
            {
                speed = 0;
            }
        }
        else
        {
            active = true;
            lastSpeed = speed;
        }
        total = (int) ( speed * 10f );
        return;
    }
}
