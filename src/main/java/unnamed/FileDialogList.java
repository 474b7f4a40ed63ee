/*
 * List that keeps an arbitrary data object for each appended entry, keyed by the id that
 * appendEntry returns, so a chosen entry can be mapped back to its data.
 */
package unnamed;

import java.util.Hashtable;

import onyx.microedition.lcdui.RichList;

public class FileDialogList extends RichList
{
  private Hashtable itemData;

  public FileDialogList(String title, int listType)
  {
    super(title, listType);
    this.itemData = new Hashtable();
  }

  /**
   * With a resolver, the shown text is the translated name and the entry key is the normalized
   * name. Without one, the raw name is shown with an empty key. data must not be null, because
   * Hashtable rejects null values.
   */
  public int addItem(String name, BitmapImage image, Object data, boolean active, StringResolver stringResolver)
  {
    int id;
    if (stringResolver != null) {
      MenuItem item = new MenuItem(stringResolver.translate(name), image, stringResolver.normalize(name), -1, true);

      id = appendEntry(item);
    } else {
      id = appendEntry(new MenuItem(name, image, "", -1, true));
    }
    this.itemData.put(new Integer(id), data);
    return id;
  }

  public Object getItemData(int id)
  {
    // Returns null for an id that was never added.
    return this.itemData.get(new Integer(id));
  }

  @Override
  public String toString()
  {
    return "FileDialog(" + super.toString() + ")";
  }
}
