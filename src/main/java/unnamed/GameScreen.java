package unnamed;

/**
 * Screen layer that takes pointer, multi-pointer and key events. Handlers return a boolean, and it
 * holds the overlay stack the wait dialog uses.
 */
public abstract interface GameScreen
  extends Ranked
{
  public abstract boolean pointersPressed(int x1, int y1, int x2, int y2);

  public abstract boolean pointersReleased(int x1, int y1, int x2, int y2);

  public abstract boolean pointersDragged(int x1, int y1, int x2, int y2);

  public abstract boolean pointerPressed(int x, int y);

  public abstract boolean pointerReleased(int x, int y);

  public abstract boolean pointerDragged(int x, int y);

  public abstract boolean keyPressed(int keyCode);

  public abstract void onShow();

  public abstract void onHide();

  public abstract boolean keyReleased(int keyCode);

  public abstract boolean keyRepeated(int keyCode);

  public abstract void setMode(int mode);

  public abstract int getLayerWidth();

  public abstract Object getContent();

  public abstract int getLayerHeight();

  public abstract int getType();

  public abstract void pause();

  public abstract void resume();

  public abstract void pushOverlay(Object overlay);

  public abstract void popOverlay();
}
