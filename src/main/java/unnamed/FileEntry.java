package unnamed;

import fendelor.gui.FileDialog;

/**
 * A directory listing item: kind, name and path, tied to its dialog.
 */
public class FileEntry
{
  final FileDialog dialog;
  public int kind;
  public String name;
  public String path;

  public FileEntry(FileDialog paramFileDialog, int paramInt, String paramString1, String paramString2)
  {
    this.dialog = paramFileDialog;
    this.kind = paramInt;
    this.name = paramString1;
    this.path = paramString2;
  }
}
