/*
 * Asks for a root location and adds it to the file dialog. Any command other than back adds the
 * typed text as a root, clears the menu and reloads it asynchronously.
 */
package unnamed;

import fendelor.gui.FileDialog;
import fendelor.gui.MyGetValueDialog;

public class FileUrlDialog extends MyGetValueDialog
{
  final FileDialog dialog;

  public FileUrlDialog(FileDialog paramFileDialog, String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2)
  {
    super(paramString1, paramString2, paramString3, paramInt1, paramInt2);

    this.dialog = paramFileDialog;
  }

  @Override
  public void commandAction(Segment paramCommand, ScreenItem paramDialog2)
  {
    // The text is read before dismiss runs.
    String str = ((MyGetValueDialog)paramDialog2).getText();
    dismiss();

    if (paramCommand != GuiMaster.backCommand)
    {
      FileDialog.addRoot(!str.startsWith("file:") ? "file:///" + str : str);

 
      FileDialog.getMenu(this.dialog).clear();

      FileDialog.invokeLoadAsync(this.dialog);
    }
  }
}
