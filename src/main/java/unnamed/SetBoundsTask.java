package unnamed;

import fendelor.gui.Painter;

/**
 * Runnable that applies stored bounds to a painter later, when it runs.
 */
public class SetBoundsTask
  implements Runnable
{
  final Painter painter;
  final int x;
  final int y;
  final int width;
  final int height;

  public SetBoundsTask(Painter obj, int newX, int newY, int newWidth, int newHeight)
  {
    this.painter = obj;
    this.x = newX;
    this.y = newY;
    this.width = newWidth;
    this.height = newHeight;
  }

  @Override
  public void run()
  {
    this.painter.applyBounds(this.x, this.y, this.width, this.height);
  }
}
