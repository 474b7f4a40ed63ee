package unnamed;

/**
 * Backlight handler that keeps the display on through the
 * wake lock of the target.
 */
public class yf extends Backlight
{
    private int brightness=1;

  public yf()
  {
  }

  public yf(ScreenManager target)
  {
     super(target);
  }

    @Override
    public int getBrightness()
    {
      return brightness;
    }

    @Override
     public void setBrightness(int brightness)
    {
      // Values above 50 map to 2, all others to 1; for example 80 gives 2 and 50 gives 1.
      this.brightness = (brightness>50) ? 2 : 1;
    }


  @Override
  public void startKeepAlive()
  {
    // No timers are used here, unlike the base class; a single wake-lock call holds the display
    // on.
    this.target.setWakeLock(brightness);
  }

  @Override
  public void apply(Graphics g, int color)
  {
     g.setColor(color);
  }

  @Override
  public void stopKeepAlive()
  {
    this.target.setWakeLock(0);
  }
}
