/*
 * Copies the dialog's selected item to the destination path. When a cut is pending, it then
 * deletes the source and clears both the selection and the cut flag.
 */
package unnamed;

import fendelor.gui.FileDialog;

class PasteTask extends BackgroundTask
{
  final PasteListener outer;

  PasteTask(PasteListener paramPasteListener)
  {
    this.outer = paramPasteListener;
  }

  @Override
  public void execute()
  {
    FileTask.copyTo(FileDialog.getSelectedItem(this.outer.dialog).url, this.outer.path);
    // If copyTo throws, the delete below never runs, so a failed paste keeps the source.
    if (FileDialog.isCutPending(this.outer.dialog)) {
      // The delete must come before setSelectedItem(null), because it reads the selected URL.
      FileTask.delete(FileDialog.getSelectedItem(this.outer.dialog).url);
      FileDialog.setSelectedItem(this.outer.dialog, null);
      boolean bool =false;
      FileDialog.setCutPending(this.outer.dialog, bool);
    }
  }

  @Override
  public void onComplete()
  {
    if (this.error == null)
      FileDialog.showMenu(FileDialog.getOwner(this.outer.dialog), true);
    else
      AppLog.logFailure("0038 Paste failed!", this.error);
  }
}
