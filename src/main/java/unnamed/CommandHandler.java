/*
 * Declares a single callback that receives the adapter, command and screen item.
 */
package unnamed;

import fendelor.gui.CommandListenerAsyncAdapter;

public abstract interface CommandHandler
{
  public abstract void onCommand(CommandListenerAsyncAdapter paramCommandListenerAdapter, Segment paramCommand, ScreenItem paramDialog2);
}
