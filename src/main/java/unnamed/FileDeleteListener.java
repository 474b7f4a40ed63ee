/*
 * Confirms a file deletion. The yes button, matched by identity, starts a background delete of the
 * entry. Any other command only shows the owner menu again.
 */
package unnamed;

import fendelor.gui.FileDialog;

public class FileDeleteListener
  implements CommandListener
{
  final FileDialog dialog;
  final FileEntry entry;

  public FileDeleteListener(FileDialog paramFileDialog, FileEntry paramFileEntry)
  {
    this.dialog = paramFileDialog;
    this.entry = paramFileEntry;
  }

  @Override
  public void commandAction(Segment paramCommand, ScreenItem paramDialog2)
  {
    if (paramCommand == Dialogs.btnYes)
    {
      TaskExecutor.execute(new FileDeleteTask(this));
    }
    else
    {
      FileDialog.showMenu(FileDialog.getOwner(this.dialog), true);
    }
  }
}
