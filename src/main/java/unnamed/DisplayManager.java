package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

public class DisplayManager
{
  public ScreenManager manager;
  Dialog2 current;

  DisplayManager(ScreenManager paramScreenManager)
  {
    this.manager = paramScreenManager;
    this.current = this.manager.getActiveView();
  }

  
  /**
   * Dialogs are shown directly. A CanvasLayer is shown only when App2.dialogDepth is zero or less;
   * otherwise, and for any other object, the app canvas is shown and the previous ticker is
   * cleared.
   */
  public void setCurrent(Object paramObject)
  {
    if ((paramObject instanceof Dialog2)) {
      Dialog2 localDialog2 = (Dialog2)paramObject;
      this.manager.setCurrentView(localDialog2);
      this.current = localDialog2;
    }
 
    else if ((paramObject instanceof CanvasLayer) && (App2.dialogDepth <= 0)) {
      CanvasLayer localCanvasLayer = (CanvasLayer)paramObject;

      App2.instance.canvas.resetAnimation();
      localCanvasLayer.show();
      // The layer's canvas is cast to Dialog2, so this fails unless that canvas is a Dialog2.
      this.manager.setCurrentView((Dialog2)localCanvasLayer.getCanvas());
      this.current = localCanvasLayer.getCanvas();
    } 
    
    else {
      if (this.current != null) {
        this.current.setTicker(null);
      }
      this.manager.setCurrentView((Dialog2)App2.instance.canvas);
      this.current = App2.instance.canvas;
    }
  }

 
  public void showAlert(Alert a, Dialog2 d) {
    this.manager.showAlert(a, d);
    this.current = d;
  }

  public Dialog2 getCurrent() {
    return this.current;
  }

  public ScreenManager getManager() {
    return this.manager;
  }

  public void setTickerText(String s) {
    // Canvases never get a ticker; a null text removes the current one.
    if ((this.current != null) && (!(this.current instanceof Canvas)))
      if (s != null)
        this.current.setTicker(new Label(s));
      else
        this.current.setTicker(null);
  }
}
