package unnamed;

import fendelor.gui.FileDialog;

class FileDeleteTask extends BackgroundTask
{
  final FileDeleteListener outer;

  FileDeleteTask(FileDeleteListener paramFileDeleteListener)
  {
    this.outer = paramFileDeleteListener;
  }

  @Override
  public void execute()
  {
    // Deletes by entry URL; onComplete reloads the menu or logs the failure.
    FileTask.delete(this.outer.entry.url);
  }

  @Override
  public void onComplete()
  {
    if (this.error == null)
      FileDialog.showMenu(FileDialog.getOwner(this.outer.dialog), true);
    else
      AppLog.logFailure("0034 Delete file failed!", this.error);
  }
}
