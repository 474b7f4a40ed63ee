/*
 * Measures time in milliseconds since the first clocked update. An early path borrows the active
 * track's duration while statistics are not running. Later updates also watch the distance
 * statistic's segment distance to time how long it stays below a threshold of 10. formatValue
 * renders mm:ss, prefixed by hours when there are any, and getFloatValue hands raw milliseconds to
 * values such as the average pace.
 */
package unnamed;

public class ElapsedTimeValue extends StatisticValue
{
    public static int key = -3000000;
    private long startTime = -3000000L;
    private long now = 0;
    private long elapsed = 0;
    private long pausedTotal = 0;
    /**
     * Milliseconds of the current low-distance run, or -3000000 while no run is in progress.
     */
    private long pauseStart = -3000000L;
    private long lastTick = -3000000L;
    private int pauseThreshold = -3000000;
    private int timerKey = -3000000;
    private StatisticValue timerValue = null;

    public ElapsedTimeValue( int key )
    {
        super( key, "Zeit (min)", "Dieser Wert zeigt die verstrichene Zeit seit dem Start der Statistikaufzeichnung!", "statistic_hourglass.png" );
        ElapsedTimeValue.key = key;
        pauseThreshold = 10;
    }


    @Override
    public void update( LocationFix f )
    {
        StatisticsService manager = StatisticsProvider.getInstance();

        // This applies only while elapsed is still zero. Once it is set from the track, later
        // updates fall through to the clock path, whose first call just starts the clock and keeps
        // the track-based value.
        if ( !manager.isRunning() && elapsed == 0 )
        {
            Track tour = AppHolder.getApp().getRouteManager().getActiveTrack();

            if ( tour != null )
            {
                // The cast applies to the duration, so any fraction of it is dropped before
                // scaling by 1000.
                this.elapsed = (int) tour.getDuration() * 1000;
                return;
            }
        }

        if ( startTime == -3000000L )
        {
            startTime = System.currentTimeMillis();
        }
        else
        {
            if ( timerValue == null )
            {
                // The distance statistic is fetched only after its position is assigned; until
                // then the clock runs without pause tracking.
                if ( DistanceStatistic.distancePosition != -3000000 )
                {
                    this.timerValue = manager.getStatistic( DistanceStatistic.distancePosition );
                    if ( timerValue == null )
                    {
                        AppLog.logError( "ERROR: Couldn't get wanted statistic value instance! " + this.getClass().getName() );
                        return;
                    }
                }
            }
            now = System.currentTimeMillis();
            elapsed = now - startTime;

            // Pause detection while the segment distance stays below the threshold
            if ( timerValue == null )
            {
                return;
            }
            timerKey = ( (DistanceStatistic) timerValue ).getSegmentDistance();
            // A segment distance of -3000000 is treated like movement and ends any low-distance
            // run.
            if ( timerKey < pauseThreshold && timerKey != -3000000 )
            {
                if ( pauseStart == -3000000L )
                {
                    pauseStart = 0;
                    lastTick = now;
                }
                else
                {
                    pauseStart = pauseStart + ( now - lastTick );
                    lastTick = now;

                    // 5 minutes
                    if ( pauseStart > 300000 )
                    {
                        pausedTotal = pausedTotal + pauseStart;
                    }
                }
            }
            else
            {
                pauseStart = -3000000L;
                return;
            }
        }
    }


    @Override
    public String formatValue()
    {
        String result;
        if ( elapsed == 0 )
        {
            result = "--:--";
        }
        else
        {
            // Example: 3,725,000 ms gives 62 minutes, split into "1:" and 2, plus 5 seconds, so
            // "1:02:05"; 125,000 ms gives "02:05".
            long diff = elapsed;
            long minutes = diff / 60000;
            long hours = minutes / 60;
            String hourStr = "";
            if ( hours > 0 )
            {
                hourStr = "" + hours + ":";
                minutes -= hours * 60;
            }

            long seconds = diff / 1000 % 60;
            String secondStr = String.valueOf( seconds );
            if ( seconds < 10 )
            {
                secondStr = ( new StringBuffer( "0" ).append( secondStr ).toString() );
            }

            String minuteStr = String.valueOf( minutes );
            if ( minutes < 10 )
            {
                minuteStr = ( new StringBuffer( "0" ).append( minuteStr ).toString() );
            }
            result = ( new StringBuffer().append( hourStr ).append( minuteStr ).append( ":" ).append( secondStr ).toString() );
        }
        return result;
    }

    public long getElapsed()
    {
        return this.elapsed;
    }

    @Override
    public int getIntValue()
    {
        return (int) elapsed;
    }

    @Override
    public float getFloatValue()
    {
        return elapsed;
    }

    @Override
    public void reset()
    {
        // With elapsed back at zero, the next update takes the active track's duration again if
        // statistics are not running.
        startTime = -3000000L;
        this.elapsed = 0;
        pausedTotal = 0;
        pauseStart = -3000000L;
    }
}
