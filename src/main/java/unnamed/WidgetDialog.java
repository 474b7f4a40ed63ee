/*
 * Shows a ScreenItem as the current display and restores the previously current item on hide. With
 * autoHide, any command on the widget calls finish. finish stores the command as the result, hides
 * the dialog if autoHide is still set, and wakes threads waiting on this dialog through notifyAll.
 * show and hide throw when no display is available.
 */
package unnamed;

public class WidgetDialog
{
  private ScreenItem widget = null;

  private Segment result = null;

  private ScreenItem previous = null;

  private boolean autoHide = true;

  public WidgetDialog(ScreenItem widget, boolean autoHide)
  {
    this.widget = widget;
    this.autoHide = autoHide;
    if (autoHide)
      this.widget.setCommandListener(new WidgetCommandListener(this, this));
  }

  public void setAutoHide(boolean autoHide)
  {
    this.autoHide = autoHide;
  }

  public void show()
  {
    showWidget((ScreenItem)null);
  }

  public void showWidget(ScreenItem previous)
  {
    this.result = null;
    DisplayManager display = GuiMaster.getDisplay();

    if (display == null) {
      throw new RuntimeException("0043 show - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
    }

    // Without an explicit previous item, the current item is remembered unless it is the widget
    // itself, so showing twice keeps the original previous item.
    if ((display.getCurrent() != this.widget) && (previous == null)) {
      this.previous = display.getCurrent();
    }
    if (previous != null) {
      this.previous = previous;
    }
    display.setCurrent(this.widget);

    if (display.getCurrent() != this.widget)
      AppLog.logError("display.getCurrent()!=mWidget");
  }

  public void hide()
  {
    DisplayManager display = GuiMaster.getDisplay();

    if (display == null) {
      throw new RuntimeException("0044 hide - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
    }

    // Does nothing unless the widget is current. Otherwise it restores the remembered item and
    // clears it.
    if (display.getCurrent() == this.widget) {
      display.setCurrent(this.previous);
      this.previous = null;
      synchronized (this) {
        notifyAll();
      }
    }
  }

  public void finish(Segment result)
  {
    this.result = result;

    if (this.autoHide)
      hide();
    synchronized (this) {
      notifyAll();
    }
  }
}
