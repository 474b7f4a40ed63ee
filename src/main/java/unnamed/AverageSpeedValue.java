/*
 * Averages the current speed over a rolling window and shows it with one decimal. Each update
 * reads the CurrentSpeedValue statistic through the provider and adds only active, positive
 * speeds. Formatting and the numeric getters read the window under its own lock.
 */
package unnamed;

public class AverageSpeedValue extends StatisticValue
{
    public static int key = -3000000;
    private RollingAverage speedWindow = null;
    private int sourceKey = -3000000;
    private StatisticsService tourManager = null;

    public AverageSpeedValue( int key )
    {
        super( key, "Durch. Geschw. (km/h)", "Dieser Wert zeigt die Durchschnittsgeschwindigkeit eines Benutzers an!", 10, "statistic_speed_avg.png" );
        AverageSpeedValue.key = key;
        speedWindow = new RollingAverage( 18000 );
        tourManager = StatisticsProvider.getInstance();
        sourceKey = CurrentSpeedValue.key;

        // A key below the speed value's key is only written to the device log; the instance is
        // still usable.
        if ( key < sourceKey )
        {
            AppLog.logDeviceError( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Durch. Geschw. (km/h)" );
            return;
        }
    }

    @Override
    public void update( LocationFix f )
    {
        // Calculate average speed only when moving
        if ( tourManager.getStatistic( sourceKey ).isActive() && tourManager.getStatistic( sourceKey ).getFloatValue() > 0 )
        {
            speedWindow.addValue( tourManager.getStatistic( sourceKey ).getFloatValue() );
        }
        return;
    }

    @Override
    public String formatValue()
    {
        String result;
        synchronized ( speedWindow )
        {
            // Truncates to tenths: an average of 12.37 becomes 123 and is shown as "12.3", and
            // anything below 0.1 shows "0.0".
            int value = (int) ( speedWindow.getAverage() * 10f );
            if ( value > 0 )
            {
                result = ( String.valueOf( value / 10f ) );
            }
            else
            {
                result = ( "0.0" );
            }
        }
        return result;
    }

    @Override
    public int getIntValue()
    {
        synchronized ( speedWindow )
        {
            return speedWindow.getAverageInt();
        }
    }

    @Override
    public float getFloatValue()
    {
        synchronized ( speedWindow )
        {
            return speedWindow.getAverage();
        }
    }

    @Override
    public void reset()
    {
        speedWindow.reset();
    }
}
