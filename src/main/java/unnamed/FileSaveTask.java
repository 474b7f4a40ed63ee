/*
 * An Action whose execute loads the dialog's directory; its name string and flag go straight to
 * Action.
 */
package unnamed;

import fendelor.gui.FileDialog;

public class FileSaveTask extends Action
{
  final FileDialog dialog;

  public FileSaveTask(FileDialog paramFileDialog, String paramString, boolean paramBoolean)
  {
    super(paramString, paramBoolean);

    this.dialog = paramFileDialog;
  }

  @Override
  public void execute() throws LocalizedException
  {
    FileDialog.invokeLoadDir(this.dialog);
  }
}
