/*
 * Keeps a rolling average of the current pace and renders an overall pace text from elapsed time
 * and distance. Each update reads the CurrentPaceValue statistic and feeds only its active,
 * positive readings into paceWindow, which getIntValue and getFloatValue then average. formatValue
 * instead divides the elapsed-time statistic, in seconds, by the distance statistic and shows
 * minutes and seconds. paceWindow is the lock shared by the writing update and the reading
 * accessors.
 */
package unnamed;

public class AveragePaceValue extends StatisticValue
{
    public static int key = -3000000;
    private StatisticValue paceValue = null;
    private RollingAverage paceWindow = null;

    public AveragePaceValue( int key )
    {
        super( key, "Durch.Tempo (min/km)", "Dieser Wert zeigt das Durchschnittstempo eines Benutzers an!", "statistic_speed_avg.png" );
        AveragePaceValue.key = key;
        paceWindow = new RollingAverage( 18000 );

        // A key below the pace value's key is only logged; construction continues and the lookup
        // below still runs.
        if ( key < CurrentPaceValue.key )
        {
            AppLog.logError( "ERROR: " + this.getClass().getName() + ", current Key is smaller than StatisticValuePace! " + key );
        }
        // update repeats this lookup for as long as the field is still null.
        this.paceValue = StatisticsProvider.getInstance().getStatistic( CurrentPaceValue.key );
    }

    @Override
    public void update( LocationFix f )
    {
        if ( paceValue == null )
        {
            this.paceValue = StatisticsProvider.getInstance().getStatistic( CurrentPaceValue.key );
            if ( paceValue == null )
            {
                AppLog.logError( "ERROR: " + this.getClass().getName() + ", no StatisticValuePace instance!" );
                return;
            }
        }

        // Inactive readings and a pace of zero or less stay out of the average, so standing still
        // does not drag it toward zero.
        if ( paceValue.isActive() && paceValue.getFloatValue() > 0 )
        {
            synchronized ( paceWindow )
            {
                paceWindow.addValue( paceValue.getFloatValue() );
            }
        }
    }

    @Override
    public String formatValue()
    {
        String result;
        synchronized ( paceWindow )
        {
            int total = 0;
            StatisticValue distanceValue = StatisticsProvider.getInstance().getStatistic( DistanceStatistic.distancePosition );
            StatisticValue timeValue = StatisticsProvider.getInstance().getStatistic( ElapsedTimeValue.key );
            // ElapsedTimeValue reports milliseconds, so this holds seconds: 1,800,000 ms becomes
            // 1800.
            float avgTimeMs = timeValue.getFloatValue() / 1000;
            float avgDistance = distanceValue.getFloatValue();

            // With no distance yet the text is "--:--", which also avoids dividing by zero.
            if ( avgDistance > 0 )
            {
                // Truncated seconds per distance unit: 1800 s over 5.0 gives 360, shown as "6:00".
                total = (int) ( avgTimeMs / avgDistance );

                int sec = total % 60;
                String second = String.valueOf( sec );
                if ( sec < 10 )
                {
                    second = ( new StringBuffer( "0" ).append( second ).toString() );
                }
                result = ( new StringBuffer().append( String.valueOf( total / 60 ) ).append( ":" ).append( second ).toString() );
            }
            else
            {
                result = "--:--";
            }
        }
        return result;
    }

    @Override
    public int getIntValue()
    {
        synchronized ( paceWindow )
        {
            return paceWindow.getAverageInt();
        }
    }

    @Override
    public float getFloatValue()
    {
        synchronized ( paceWindow )
        {
            return paceWindow.getAverage();
        }
    }

    @Override
    public void reset()
    {
        paceWindow.reset();
    }
}
