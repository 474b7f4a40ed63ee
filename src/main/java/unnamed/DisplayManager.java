/*
 * Tracks which screen is current and sends every show request to the ScreenManager. setCurrent
 * picks one of three paths by the argument's type and records the resulting screen in current.
 * getCurrent returns that recorded value without asking the manager. The other setter names,
 * including a(Object), all forward to setCurrent.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

public class DisplayManager
{
  public ScreenManager manager;
  /** runs posted tasks on the UI thread */
  public Handler handler = new Handler(Looper.getMainLooper());
  ScreenItem current;

  DisplayManager(ScreenManager paramScreenManager)
  {
    this.manager = paramScreenManager;
    // current starts as whatever the manager reports as active.
    this.current = this.manager.getActiveView();
  }

  
  public void setCurrent(Object paramObject)
  {
    // ScreenItem is tested first, so an object of both types takes this path.
    if ((paramObject instanceof ScreenItem)) {
      ScreenItem localDialog2 = (ScreenItem)paramObject;
      this.manager.setCurrentView(localDialog2);
      this.current = localDialog2;
    }
 
    else if ((paramObject instanceof CanvasLayer) && (GuiMaster.dialogDepth <= 0)) {
      // Used only for a CanvasLayer while GuiMaster.dialogDepth is zero or less. The app canvas
      // animation is reset before show, and the layer's canvas is recorded as current.
      CanvasLayer localCanvasLayer = (CanvasLayer)paramObject;

      GuiMaster.instance.canvas.resetAnimation();
      localCanvasLayer.show();
      this.manager.setCurrentView((ScreenItem)localCanvasLayer.getCanvas());
      this.current = localCanvasLayer.getCanvas();
    } 
    
    else {
      // Reached for null, for any other type, and for a CanvasLayer while dialogDepth is positive.
      // The old screen's ticker is cleared and the app canvas is shown.
      if (this.current != null) {
        this.current.setTicker(null);
      }
      this.manager.setCurrentView((ScreenItem)GuiMaster.instance.canvas);
      this.current = GuiMaster.instance.canvas;
    }
  }

 
  /** The same as setCurrent, under the names its callers use. */
  public void setCurrentView(Object screen) {
    setCurrent(screen);
  }

  public void a(Object screen) {
    setCurrent(screen);
  }

  public void show(Object screen) {
    setCurrent(screen);
  }

  public void setDisplay(Object screen) {
    setCurrent(screen);
  }

  public void dismiss(Object screen) {
    setCurrent(screen);
  }

  public ScreenItem a() {
    return getCurrent();
  }

  /**
   * Asks the manager directly, unlike getCurrent.
   */
  public ScreenItem getActiveView() {
    return this.manager.getActiveView();
  }

  public ScreenManager getDevice() {
    return this.manager;
  }

  public void setCurrentAlert(Alert a, ScreenItem d) {
    showAlert(a, d);
  }

  public void showAlert(Alert a, ScreenItem d) {
    this.manager.showAlert(a, d);
    // The follow-up screen, not the alert, is recorded as current.
    this.current = d;
  }

  public ScreenItem getCurrent() {
    return this.current;
  }

  public ScreenManager getManager() {
    return this.manager;
  }

  public void setTickerText(String s) {
    // Nothing happens when no screen is recorded or when it is a Canvas. A null string removes the
    // ticker.
    if ((this.current != null) && (!(this.current instanceof Canvas)))
      if (s != null)
        this.current.setTicker(new Label(s));
      else
        this.current.setTicker(null);
  }
}
