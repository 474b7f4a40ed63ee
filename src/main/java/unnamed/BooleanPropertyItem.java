/*
 * Edits one on/off setting as a choice group. The constructor selects the entry that matches the
 * current value, and the shared PropertyItemHelper adds the info command and handles it.
 * applyValue writes the selection back to the viewer's property store after the restart check.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

import fendelor.gui.PropertyViewerMe;

public class BooleanPropertyItem extends ChoiceGroup implements ItemCommandListener, PropertyItem {
   final PropertyViewerMe viewer;
   PropertyItemHelper helper;


   public BooleanPropertyItem(PropertyViewerMe viewer, SettingDefinition info, String name, String value, String name1) {
      // The fourth argument is the group's label and the fifth is its current value.
      super(value, 4, SettingOptions.onOffOptions, null);
      this.viewer = viewer;
      helper = new PropertyItemHelper(viewer, info, name, value, name1);


      // Only the exact text "true" selects entry 0. Any other value, including "TRUE", selects
      // entry 1. name1 must not be null.
      if (name1.equals("true")) setSelectedIndex(0, true);
      else setSelectedIndex(1, true);
      setItemCommandListener(this);
      helper.addCommands(this, true);
   }

   @Override
   public void onItemCommand(Segment command, Item item) {
      helper.handleCommand(command, item);
   }

   @Override
   public void applyValue() {
      // Entry 0 is stored as "true" and entry 1 as "false". A failure in the restart check or in
      // the store is logged with code 0048, naming the property and the value.
      String s = getSelectedIndex() == 0? "true" : "false";
      try {
         PropertyViewerMe.checkRestartNeededFor(viewer, helper.name, s);
         PropertyViewerMe.getPropertyStore(viewer).set(helper.name, s);
      } catch (Exception e) {
         AppLog.logFormattedError("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[]{helper.name, s}, e);
      }
   }
}
