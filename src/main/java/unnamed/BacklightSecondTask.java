/*
 * Timer task that does the same as BacklightFirstTask, but on the second timer with its own log
 * prefix. It resends the level under the target's monitor and swallows failures, which keeps the
 * Timer thread alive.
 */
package unnamed;

import java.util.TimerTask;

class BacklightSecondTask extends TimerTask
     {
        final Backlight outer;

        BacklightSecondTask(Backlight outer)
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
                AppLog.logError("Backlight2 " + t.toString());
            }
        }
      }
