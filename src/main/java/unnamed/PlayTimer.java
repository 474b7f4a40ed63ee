package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages play time accounting and feature access flags for the client features.
 */
public class PlayTimer extends TimerTask {
   /** Length of a play session. */
   private final static long MAX_SESSION_LENGTH = 1200000L;
   /** Time that must pass after a checkpoint before a new session starts. */
   private final static long MAX_TOTAL_TIME = 36000000;

   /** Flag set while a play session is active. */
   public static boolean timerActive;

   /** Start time of the current session. */
   public static long sessionStart;

   /**
    * Bitmask of granted features; hasFlag is true when any of the given bits is set.
    */
   private static int featureFlags;

   private static Timer timer;

   /**
    * Requires a minimum access level for a feature and optionally alerts the user.
    *
    * @param level the level of the feature
    * @param warn whether a warning is shown when the level is not met
    * @return true when the requirement is met, false otherwise
    */
   public static boolean requireFeature(int level, boolean warn) {
      boolean retVal = true;

      // Levels below 2 always pass. Any running timer satisfies the check only when warn is true.
      if (level >= 2)
         if (!PlayTimer.hasFlagOrTimer(1, warn)) {
            retVal = false;

            if (warn) {
               Dialogs.showTimedAlert("Version Info", "Diese Funktion ben\u00f6tigt die Trailview Offline- bzw. Vollversion (mehr dazu unter www.trailview.example).", 5000);
            }
         }

      return retVal;
   }

   public static boolean hasFullAccess() {
      boolean retVal;

      if (PlayTimer.isTimerRunning())
         retVal = true;
      else
         retVal = PlayTimer.hasFlag(16);

      return retVal;
   }

   public static boolean hasLevel(int level) {
      boolean retVal;

      // Levels of 2 or more always pass; lower levels need flag 8, and a running timer does not
      // count.
      if (level < 2)
         retVal = PlayTimer.hasFlagOrTimer(8, false);
      else
         retVal = true;

      return retVal;
   }

   public static boolean hasFlag(int flag) {
      return (PlayTimer.featureFlags & flag) != 0;
   }

   public static void setFlag(int flag) {
      PlayTimer.featureFlags |= flag;
   }

   public static void resetPlayTime() {
      try {
         // An empty value matches neither the "p" nor the "c" prefix, so the next startTimer
         // begins a fresh session.
         Settings2.getInstance().set("PTIME", "");
      } catch (Exception ex) {
      }
   }

   public static void start() {
      // PTIME holds "p" plus the milliseconds already played in the session, or "c" plus the time
      // the checkpoint was written.
      PlayTimer.timerActive = false;

      PlayTimer.sessionStart = System.currentTimeMillis();

      try {
         String timeString = Settings2.getInstance().get("PTIME");

         if(timeString != null) {
            if(timeString.startsWith("p")) {
               // previously started timer: find time remaining:
               String oldTimeString = timeString.substring(1);
               long oldTime = Long.parseLong(oldTimeString);
               // For example, with p900000 the new timer runs the remaining 300,000 ms.
               if(oldTime < PlayTimer.MAX_SESSION_LENGTH) {
                  // start new timer valid for remaining time
                  PlayTimer.timer = new Timer();
                  PlayTimer.timer.schedule(new PlayTimer(), PlayTimer.MAX_SESSION_LENGTH - oldTime);
                  PlayTimer.timerActive = true;
                  // These early returns skip saveElapsed, so the stored value stays as it is until
                  // saveElapsed is called.
                  return;
               }
               // time used up: save a checkpoint
               PlayTimer.saveCheckpoint();
               return;
            }
            if(timeString.startsWith("c")) {
               // checkpoint: a new session starts once the waiting time has passed
               String checkpointStr = timeString.substring(1);
               long checkpoint = Long.parseLong(checkpointStr);
               // While the wait has not passed, no timer starts and timerActive stays false.
               if(PlayTimer.sessionStart - checkpoint > PlayTimer.MAX_TOTAL_TIME) {
                  // waiting time over: start timer
                  PlayTimer.timer = new Timer();
                  PlayTimer.timer.schedule(new PlayTimer(), PlayTimer.MAX_SESSION_LENGTH);
                  PlayTimer.timerActive = true;
               }
               return;
            }
         }
         // no stored session: start timer
         PlayTimer.timer = new Timer();
         PlayTimer.timer.schedule(new PlayTimer(), PlayTimer.MAX_SESSION_LENGTH);
         PlayTimer.timerActive = true;
      } catch (Exception ex) {
      }

      // Only reached on the fresh-session path, where it writes "p0".
      PlayTimer.saveElapsed();
   }

   private static boolean isTimerRunning() {
      // True from scheduling until the task fires or reset() runs.
      return PlayTimer.timer != null;
   }

   private static boolean hasFlagOrTimer(int flag, boolean acceptTimer) {
      boolean retVal;

      if (acceptTimer && PlayTimer.isTimerRunning())
         retVal = true;
      else
         retVal = PlayTimer.hasFlag(flag);

      return retVal;
   }

   public static void saveCheckpoint() {
      try {
         PlayTimer.timerActive = false;
         // Clearing timerActive first stops a later saveElapsed from overwriting the checkpoint.
         String time = Long.toString(System.currentTimeMillis());
         time = "c"+time;
         Settings2.getInstance().set("PTIME", time);
      } catch (Exception ex) {
      }
   }

   public static void saveElapsed() {
      try {
         if (PlayTimer.timerActive) {
            // Elapsed time counts from sessionStart and is added to any stored "p" total. Calling
            // this twice in one session adds the same span twice.
            long time = System.currentTimeMillis();

            time -= PlayTimer.sessionStart;

            String time3 = Settings2.getInstance().get("PTIME");

            if(time3 != null && time3.startsWith("p")) {
               /* time3 is a "p"lay timer */
               String oldTimeString = time3.substring(1);
               /* add the old time to the new time: */
               time += Long.parseLong(oldTimeString);
            };

            time3 = "p"+Long.toString(time);

            Settings2.getInstance().set("PTIME", time3);
         }
      } catch (Exception ex) {
      }
   }

   @Override
   public void run() {
      // Fires once when the session length has passed; dropping the timer ends isTimerRunning
      // access.
      if (PlayTimer.timer != null) {
         PlayTimer.timer.cancel();

         PlayTimer.timer = null;
      }
      PlayTimer.saveCheckpoint();
   }

   public static void reset() {
      if (PlayTimer.timer != null) {
         PlayTimer.timer.cancel();

         PlayTimer.timer = null;
      }

      PlayTimer.sessionStart = 0;
      PlayTimer.timerActive = false;
      // Clears all granted feature flags as well, not only the timer state.
      PlayTimer.featureFlags = 0;
   }

}
