/*
 * Turns the current speed in km/h into a pace in seconds per kilometre and shows it as minutes and
 * seconds. update reads the CurrentSpeedValue statistic, found in the constructor or lazily later,
 * and stores the pace times 100 in total. formatValue divides total by 100 again to get whole
 * seconds.
 */
package unnamed;

public class CurrentPaceValue extends StatisticValue
{
    public static int key = -3000000;
    private StatisticValue speedValue = null;
    private float pace = -3E06F;

    public CurrentPaceValue( int key )
    {
        super( key, "Tempo (min/km)", "Dieser Wert zeigt das aktuelle Tempo eines Benutzers an!", 100, "statistic_speed.png" );
        CurrentPaceValue.key = key;

        // When this order check fails, the constructor returns before the lookup and update has to
        // find the speed value.
        if ( key < CurrentSpeedValue.key )
        {
            AppLog.logDeviceError( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Tempo (min/km)" );
            return;
        }
        this.speedValue = StatisticsProvider.getInstance().getStatistic( CurrentSpeedValue.key );
    }

    @Override
    public String formatValue()
    {
        String result;
        int tt = total / 100;
        if ( tt > 0 )
        {
            int sec = tt % 60;
            String second = String.valueOf( sec );
            if ( sec < 10 )
            {
                second = ( new StringBuffer( "0" ).append( second ).toString() );
            }
            result = ( new StringBuffer().append( String.valueOf( tt / 60 ) ).append( ":" ).append( second ).toString() );
        }
        else
        {
            result = "--:--";
        }
        return result;
    }


    @Override
    public void update( LocationFix f )
    {
        if ( speedValue == null )
        {
            this.speedValue = StatisticsProvider.getInstance().getStatistic( CurrentSpeedValue.key );
            if ( speedValue == null )
            {
                AppLog.writeLine( "ERROR: " + this.getClass().getName() + ", no StatisticValueSpeed instance!" );
                return;
            }
        }

        if ( speedValue.isActive() && speedValue.getFloatValue() > 0 )
        {
            // 3600 divided by km/h gives seconds per km: 12 km/h yields 300, which is stored as
            // 30000 and shown as "5:00".
            pace = ( 1 / speedValue.getFloatValue() ) * 3600;
        }
        else if ( speedValue.isActive() && speedValue.getFloatValue() == 0 )
        {
            // A standing user gets pace 0, shown as "--:--". An inactive speed leaves the previous
            // pace in place, and the negative start value also shows as "--:--".
            pace = 0;
        }
        total = (int) ( pace * 100f );
    }
}
