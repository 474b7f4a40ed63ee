/*
 * Timer task that, when it fires, hands its runnable to the UI thread through
 * GuiMaster.postRunnable.
 */
package unnamed;

import java.util.TimerTask;

class DelayedRunTask extends TimerTask
{

  final GuiMaster owner;

  final Runnable task;

  DelayedRunTask(GuiMaster app, Runnable runnable)
  {
    owner = app;
    task = runnable;
  }

  @Override
  public void run()
  {
    GuiMaster.postRunnable(task);
  }
}
