/*
 * Creates a directory in the background, using the name typed into a dialog. execute joins the
 * current path, the name and "/" with no separator between path and name, so a path "root/" and a
 * name "docs" give "root/docs/". A null name skips the call.
 */
package unnamed;

import fendelor.gui.FileDialog;
import fendelor.gui.MyGetValueDialog;

class CreateDirectoryTask extends BackgroundTask
{
  final NewFolderListener outer;
  final MyGetValueDialog dialog;

  CreateDirectoryTask(NewFolderListener paramNewFolderListener, MyGetValueDialog paramMyGetValueDialog)
  {
    this.outer = paramNewFolderListener;
    this.dialog = paramMyGetValueDialog;
  }

  @Override
  public void execute()
  {
    String str = this.dialog.getText();
    if (str != null)
      FileTask.makeDir(FileDialog.getCurrentPath(this.outer.dialog) + str + "/");
  }

  @Override
  public void onComplete()
  {
    // On success the owner menu is shown again with true; on failure the error is logged.
    if (this.error == null)
      FileDialog.showMenu(FileDialog.getOwner(this.outer.dialog), true);
    else
      AppLog.logFailure("0035 Creating directory failed!", this.error);
  }
}
