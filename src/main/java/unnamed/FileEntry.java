package unnamed;

import fendelor.gui.FileDialog;

/**
 * A directory listing item: type, URL and name, tied to its dialog.
 */
public class FileEntry
{
  final FileDialog dialog;
  public int type;
  public String url;
  public String name;

  public FileEntry(FileDialog paramFileDialog, int paramInt, String paramString1, String paramString2)
  {
    this.dialog = paramFileDialog;
    this.type = paramInt;
    this.url = paramString1;
    this.name = paramString2;
  }
}
