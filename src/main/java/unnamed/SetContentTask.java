/*
 * Runnable that, when run, hands its object to Painter.showContentOf for its painter.
 */
package unnamed;

import fendelor.gui.Painter;

public class SetContentTask
  implements Runnable
{
  final Painter painter;
  final Object data;

  public SetContentTask(Painter obj, Object object)
  {
    this.painter = obj;
    this.data = object;
  }

  @Override
  public void run()
  {
    Painter.showContentOf(this.painter, this.data);
  }
}
