/*
 * Asks for a new folder name. Back shows the owner menu with false. Any other command hands this
 * dialog and the typed text to a CreateDirectoryTask, which shows the menu with true on success.
 */
package unnamed;

import fendelor.gui.FileDialog;
import fendelor.gui.MyGetValueDialog;

public class NewFolderListener extends MyGetValueDialog
{
  final FileDialog dialog;

  public NewFolderListener(FileDialog paramFileDialog, String paramString1, String paramString2, String paramString3)
  {
    super(paramString1, paramString2, paramString3);

    this.dialog = paramFileDialog;
  }

  @Override
  public void commandAction(Segment paramCommand, ScreenItem paramDialog2)
  {
    MyGetValueDialog localMyGetValueDialog = (MyGetValueDialog)paramDialog2;

    if (paramCommand == GuiMaster.backCommand) {
      FileDialog.showMenu(FileDialog.getOwner(this.dialog), false);
    }
    else
      TaskExecutor.execute(new CreateDirectoryTask(this, localMyGetValueDialog));
  }
}
