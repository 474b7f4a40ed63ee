/*
 * Timer task that, on each tick, resends the owning Backlight's current level to its target as a
 * wake lock. It holds the target's monitor while doing so, and it logs any failure instead of
 * throwing, which would end the Timer thread.
 */
package unnamed;

import java.util.TimerTask;

class BacklightFirstTask extends TimerTask
{
        final Backlight outer;
        BacklightFirstTask(Backlight outer)
        {
            this.outer = outer;
        }

        @Override
        public void run()
        {
            try
            {
                synchronized (outer.target)
                {
                     outer.target.setWakeLock(outer.level);
                }
            }
             catch (Throwable t)
            {
                     AppLog.logError("Backlight1 " + t.toString());
            }
      }
}
