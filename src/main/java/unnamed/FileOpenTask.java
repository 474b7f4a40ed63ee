/*
 * Loads the dialog's directory in the background. On success the dialog's menu becomes the current
 * view; on failure the error is logged.
 */
package unnamed;

import fendelor.gui.FileDialog;

public class FileOpenTask extends BackgroundTask
{
  final FileDialog dialog;

  public FileOpenTask(FileDialog paramFileDialog)
  {
    this.dialog = paramFileDialog;
  }

  @Override
  public void execute()
    throws LocalizedException
  {
    FileDialog.invokeLoadDir(this.dialog);
  }

  @Override
  public void onComplete()
  {
    if (this.error == null)
      GuiMaster.getDisplay().setCurrentView(FileDialog.getMenu(this.dialog));
    else
      AppLog.logFailure("File Error", this.error);
  }
}
