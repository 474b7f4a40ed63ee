package unnamed;

import java.util.Timer;

/**
 * Base backlight handler with a factory that picks a platform subclass by probing for classes.
 */
public class Backlight
{
    /**
     * Cached platform code: 0 means unknown, 1 Nokia, 2 RIM, 3 Android. Case 4 is never set by the
     * probes.
     */
    public static int platform=0;

    public static Backlight create(ScreenManager target)
    {
        if (Backlight.platform==0)
        {
          try
          {
            // Probe order matters: RIM is checked first, then Nokia, then Android, and the first
            // class found wins.
            Class.forName("net.rim.device.api.system.Backlight");
            Backlight.platform=2;
          }
          catch (Throwable t)
          {
             Backlight.platform=0;
          }
        }

        if (Backlight.platform==0)
        {
          try
          {
           Class.forName("com.nokia.mid.ui.DirectUtils");
           Backlight.platform=1;
          }
          catch (Throwable t)
          {
             Backlight.platform=0;
          }
        }

        if (Backlight.platform==0)
        {
          try
          {
           Class.forName("android.app.Activity");
           Backlight.platform=3;
          }
          catch (Throwable t)
          {
             Backlight.platform=0;
          }
        }



        // Get backlight handler for this device
        switch (Backlight.platform)
        {
          case 1:
              try
              {
                  Backlight backlight = (Backlight) (Class.forName("fendelor.util.NokiaBackLight").newInstance());
                  backlight.setTarget(target);
                  return backlight;
              }
              catch (Throwable t)
              {
                  // If the handler cannot be created, platform drops back to 0 and the base
                  // handler is returned, so the next call probes again.
                  Backlight.platform=0;
              }
              break;
          case 2:
              try
              {
                  Backlight backlight = (Backlight) (Class.forName("fendelor.util.RimBackLight").newInstance());
                  backlight.setTarget(target);
                  return backlight;
              }
              catch (Throwable t)
              {
                  Backlight.platform=0;
              }
              break;
           case 3:
              try
              {
                  // The name is unqualified; it resolves only if the class is found under that
                  // exact name.
                  Backlight backlight = (Backlight) (Class.forName("yf").newInstance());
                  backlight.setTarget(target);
                  return backlight;
              }
              catch (Throwable t)
              {
                  Backlight.platform=0;
              }
              break;

           case 4:
              try
              {
                  Backlight backlight = (Backlight) (Class.forName("fendelor.util.IPhoneBackLight").newInstance());
                  backlight.setTarget(target);
                  return backlight;
              }
              catch (Throwable t)
              {
                    Backlight.platform=0;
              }
              break;

        }
        // Default handler
        return new Backlight(target);
    }



  Timer   keepAliveTimer=null;
  Timer   pulseTimer=null;
  int     level=0;
  long    lastTime=0;
  protected ScreenManager target;


  protected Backlight()
  { }

  protected Backlight(ScreenManager target)
  {
    this.target = target;
  }

  protected void setTarget(ScreenManager target)
  {
    this.target = target;
  }

  /**
   * Adjust backlight intensity.
   *
   * @param brightness the brightness to write
   */
  public void writeBrightness(int brightness)
  {
      // Not implemented in the base class
  }

   /**
   * Set the brightness ultimately used in the startKeepAlive()
   * calls. The brightness factor is to be adjusted in the
   * device-specific implementation of this method.
   *
   * @param brightness 0-100
   */
  public void setBrightness(int brightness)
  {
    // Not implemented in the base class
  }


  /**
   * Return the brightness that is used in the startKeepAlive()
   * calls.
   *
   * @return brightness level, -1 in the base class
   */
  public int  getBrightness()
  {
    // Not implemented in the base class
    return -1;
  }


  public void apply(Graphics g, int color)
  {
     g.setColor(color);
  }


  /**
   *
   * An optional method to start the keep alive feature, used
   * to keep the backlight on while the display is active.
   *
   */
  public void startKeepAlive()
  {
        // Sets level to 1000 for the periodic tasks. The two timers are created only once, so
        // repeated calls do not stack tasks.
        this.level = 1000;

        if (this.target != null) {
            if (this.keepAliveTimer == null) {
                this.keepAliveTimer = new Timer();
                BacklightFirstTask task = new BacklightFirstTask(this);
                // The two tasks are offset by 250 ms and 750 ms with a 500 ms period each, so the
                // wake lock is refreshed every 250 ms.
                this.keepAliveTimer.schedule(task, 250, 500);
            }

            if (this.pulseTimer == null) {
                this.pulseTimer = new Timer();
                BacklightSecondTask task = new BacklightSecondTask(this);
                this.pulseTimer.schedule(task, 750, 500);
            }

            // Locks on the target, the same lock the timer tasks use, so their wake-lock calls
            // never interleave.
            synchronized (this.target) {
                this.target.setWakeLock(this.level);
            }
        }
  }


  /**
   *  An optional method to stop the keep alive feature.
   */
  public void stopKeepAlive()
  {
    boolean x = false;

        if (this.keepAliveTimer != null) {
            this.keepAliveTimer.cancel();
            this.keepAliveTimer = null;
            x = true;
        }

        if (this.pulseTimer != null) {
            this.pulseTimer.cancel();
            this.pulseTimer = null;
            x = true;
        }

        // The wake lock is released only if a timer was actually running.
        if (x && this.target != null) {
            this.level = 0;

            synchronized (this.target) {
                this.target.setWakeLock(this.level);
            }
        }
  }


}
