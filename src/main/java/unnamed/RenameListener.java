/*
 * Asks for a new name for an entry. Back shows the owner menu with false. Any other command passes
 * the entry and the typed text to a RenameTask.
 */
package unnamed;

import fendelor.gui.FileDialog;
import fendelor.gui.MyGetValueDialog;

public class RenameListener extends MyGetValueDialog
{
  final FileDialog dialog;
  final FileEntry entry;

  public RenameListener(FileDialog paramFileDialog, String paramString1, String paramString2, String paramString3, FileEntry paramFileEntry)
  {
    super(paramString1, paramString2, paramString3);

    this.dialog = paramFileDialog;
    this.entry = paramFileEntry;
  }

  @Override
  public void commandAction(Segment paramCommand, ScreenItem paramDialog2)
  {
    MyGetValueDialog localMyGetValueDialog = (MyGetValueDialog)paramDialog2;

    if (paramCommand == GuiMaster.backCommand) {
      FileDialog.showMenu(FileDialog.getOwner(this.dialog), false);
    }
    else
      TaskExecutor.execute(new RenameTask(this, localMyGetValueDialog));
  }
}
