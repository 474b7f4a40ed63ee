/*
 * Runnable that only forwards its task to the UI thread via GuiMaster.postRunnable.
 */
package unnamed;

final class PostedRunnable
  implements Runnable
{
  final Runnable task;

  PostedRunnable(Runnable runnable)
  {
    task = runnable;
  }

  @Override
  public void run()
  {
    GuiMaster.postRunnable(task);
  }
}
