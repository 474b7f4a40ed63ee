/*
 * Keeps the highest speed among active readings of the CurrentSpeedValue statistic, stored in
 * total as km/h times ten, truncated.
 */
package unnamed;

public class MaxSpeedValue extends StatisticValue
{
    public static int key = -3000000;
    private int sourceKey = -3000000;
    private StatisticsService tourManager = null;
    private float maxSpeed = -3E06F;
    private float currentSpeed = -3E06F;

    public MaxSpeedValue( int key )
    {
        super( key, "Max.Geschw. (km/h)", "Dieser Wert zeigt die max. Geschwindigkeit eines Benutzers an!", 10, "statistic_speed_max.png" );
        MaxSpeedValue.key = key;
        tourManager = StatisticsProvider.getInstance();
        sourceKey = CurrentSpeedValue.key;

        if ( MaxSpeedValue.key < sourceKey )
        {
            AppLog.logDeviceError( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Max.Geschw. (km/h)" );
            return;
        }
    }


    @Override
    public void update( LocationFix f )
    {
        // Inactive readings, which CurrentSpeedValue produces for speeds its outlier filter
        // accepts, never raise the maximum.
        if ( tourManager.getStatistic( sourceKey ).isActive() )
        {
            currentSpeed = tourManager.getStatistic( sourceKey ).getFloatValue();

            // The -3000000 start value lets the first active reading win. Example: 27.35 km/h
            // gives total 273.
            if ( ( maxSpeed <= currentSpeed || maxSpeed == -3E06F ) )
            {
                maxSpeed = currentSpeed;
                total = (int) ( maxSpeed * 10f );
            }
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        // Restoring the -3000000 start value makes the next active reading the new maximum.
        maxSpeed = -3E06F;
        currentSpeed = -3E06F;
    }
}
