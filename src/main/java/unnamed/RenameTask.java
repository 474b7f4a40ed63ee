package unnamed;

import fendelor.gui.FileDialog;
import fendelor.gui.MyGetValueDialog;

class RenameTask extends BackgroundTask
{
  final RenameListener outer;
  final MyGetValueDialog dialog;

  RenameTask(RenameListener paramRenameListener, MyGetValueDialog paramMyGetValueDialog)
  {
    this.outer = paramRenameListener;
    this.dialog = paramMyGetValueDialog;
  }

  @Override
  public void execute()
  {
    String str = this.dialog.getText();
    if (str != null) {
      // When the dialog has a listener, the typed name is passed through translateWith with the
      // entry name before the rename.
      if (this.outer.dialog.listener != null) {
        str = this.outer.dialog.listener.translateWith(str, this.outer.entry.name);
      }
     
      FileTask.rename(this.outer.entry.url, str);
    }
  }

  @Override
  public void onComplete() {
    if (this.error == null)
      FileDialog.showMenu(FileDialog.getOwner(this.outer.dialog), true);
    else
      AppLog.logFailure("0039 Rename failed!", this.error);
  }
}
