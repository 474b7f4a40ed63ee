/*
 * Command listener that ends its WidgetDialog through finish, passing the chosen command as the
 * result.
 */
package unnamed;

class WidgetCommandListener
  implements CommandListener
{
  final WidgetDialog outer;
  WidgetDialog owner = null;

  public WidgetCommandListener(WidgetDialog out, WidgetDialog wi) {
    this.outer = out;
    this.owner = wi;
  }

  @Override
  public void commandAction(Segment c, ScreenItem item)
  {
    this.owner.finish(c);
  }
}
