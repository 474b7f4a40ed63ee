/*
 * A text field that edits one setting. PropertyItemHelper supplies the info command and, unless
 * flag bit 2 is set, reset. An optional edit command opens an EditValueDialog, and applyValue
 * stores the typed text through an EditValueTask.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

import fendelor.gui.PropertyViewerMe;

public class TextPropertyItem extends TextField implements ItemCommandListener, PropertyItem
{
   final PropertyViewerMe viewer;
   PropertyItemHelper helper;


   public TextPropertyItem(PropertyViewerMe viewer, SettingDefinition info, String name, String value, String name1)
   {
      super(value, name1, 999, (info.flags & 4) != 0? 0 : 1);
      this.viewer = viewer;
      helper = new PropertyItemHelper(viewer, info, name, value, name1);
      setItemCommandListener(this);
      // Type 3 settings get special constraints, both here and in the edit dialog.
      if (info != null && info.type == 3)
      {
         setConstraints(12290);
      }
      helper.addCommands(this, false);
      // The edit command needs both flag bits 0x04 and 0x10 set.
      if ((info.flags & 0x14) == 0x14)
         addCommand(PropertyViewerMe.getEditCommand());


   }


   @Override
   public void onItemCommand(Segment c, Item item)
   {
      // Reset and info are tried first. Only commands the helper leaves unhandled are checked
      // against the edit command.
      if (!helper.handleCommand(c, item))
         if (c == PropertyViewerMe.getEditCommand())
         {
            new EditValueDialog(this, "Neuer Wert", "Name", getString(), 128, (helper.info!= null && helper.info.type == 3)?4098:1).show();
         }
   }

   @Override
   public void applyValue()
   {
      new EditValueTask(this,
              StringUtil.format("0047 Edit Property \"@\" failed!", new String[]{helper.name})).run();
   }

}
