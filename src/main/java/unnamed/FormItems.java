/*
 * Builds LCDUI form items, adjusted per device. On devices with flag 8, choice groups get
 * fixed-width entries, a "+" label prefix and layout 256, and appendItem later splits such a
 * group's label onto a separate StringItem line. Text field labels get a trailing newline.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class FormItems
{
  public static ChoiceGroup createChoiceGroup(String label, int type, String[] items, BitmapImage[] images)
  {
    DeviceInfo device = DeviceInfo.getInstance();
    if (device.hasFlag(8)) {
      return createPaddedChoiceGroup(label, type, items, images);
    }
    return new ChoiceGroup(label, type, items, images);
  }

  public static void appendItem(Form form, Item item)
  {
    String label = item.getLabel();
    if ((label != null) && ((item instanceof ChoiceGroup))) {
      ChoiceGroup group = (ChoiceGroup)item;
      // Layout 256 is the value createPaddedChoiceGroup sets. Other groups, and groups without a
      // label, are appended unchanged.
      if (group.getLayout() == 256)
      {
        // show the label as its own line above the choice group
        form.append(new StringItem(label, ""));
        item.setLayout(0);
        item.setLabel("");
      }
    }
    form.append(item);
  }

  public static TextField createTextField(String label, String text, int maxSize, int constraints)
  {
    // A null label stays null instead of becoming "null\n".
    String newLabel = label != null ? label + "\n" : label;

    return new TextField(newLabel, text, maxSize, constraints);
  }

  private static ChoiceGroup createPaddedChoiceGroup(String label, int type, String[] items, BitmapImage[] images)
  {
    String[] paddedItems = new String[items.length];

    // pad or cut every entry to exactly 20 characters
    for (int i = 0; i < paddedItems.length; i++) {
      paddedItems[i] = (items[i] + "                     ");
      paddedItems[i] = paddedItems[i].substring(0, 20);
    }

    ChoiceGroup group = new ChoiceGroup("+" + label, type, paddedItems, images);

    group.setLayout(256);
    return group;
  }
}
