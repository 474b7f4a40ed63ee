/*
 * Confirms a paste into path, the destination. Yes, matched by identity, runs a PasteTask. Any
 * other command shows the owner menu again.
 */
package unnamed;

import fendelor.gui.FileDialog;

public class PasteListener
  implements CommandListener
{
  final FileDialog dialog;
  final String path;

  public PasteListener(FileDialog paramFileDialog, String paramString)
  {
    this.dialog = paramFileDialog;
    this.path = paramString;
  }

  @Override
  public void commandAction(Segment paramCommand, ScreenItem paramDialog2)
  {
    if (paramCommand == Dialogs.btnYes) {
      TaskExecutor.execute(new PasteTask(this));
    } else {
      FileDialog.showMenu(FileDialog.getOwner(this.dialog), true);
    }
  }
}
