package unnamed;

/**
 * Screen layer that takes pointer, multi-pointer and key events. Handlers return a boolean, and it
 * takes the animation shown over it (the wait dialog).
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

  public abstract void show();

  public abstract void close();

  public abstract boolean keyReleased(int keyCode);

  public abstract boolean keyRepeated(int keyCode);

  public abstract void setZOrder(int zOrder);

  public abstract int getWidth();

  public abstract Object getPainter();

  public abstract int getHeight();

  public abstract int getLayerType();

  public abstract int getZOrder();

  public abstract void relayout();

  public abstract void setAnimation(Object animation);

  public abstract void resetAnimation();

  public abstract void refresh();

  public abstract void requestRepaint();
}
