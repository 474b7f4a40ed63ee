/*
 * Edits a setting whose options are a SettingOptions list. The labels fill the choice group, the
 * current value picks the selected entry, and PropertyItemHelper supplies the info command.
 * applyValue stores the selection after the restart check.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

import fendelor.gui.PropertyViewerMe;

/**
 * Choice list whose labels come from the setting's SettingOptions value.
 */
public class ChoicePropertyItem extends ChoiceGroup implements ItemCommandListener, PropertyItem {
   final PropertyViewerMe viewer;
   SettingOptions choices;
   PropertyItemHelper helper;


   public ChoicePropertyItem(PropertyViewerMe viewer, SettingDefinition info, String name, String value, String name1) {
      // info.getOptions() must return a SettingOptions, otherwise the cast throws
      // ClassCastException before the item is built.
      super(value, 4, ((SettingOptions) info.getOptions()).getLabels(), null);
      this.viewer = viewer;
      choices = (SettingOptions) info.getOptions();
      helper = new PropertyItemHelper(viewer, info, name, value, name1);
      setSelectedIndex(choices.indexOf(name1), true);
      setItemCommandListener(this);
      helper.addCommands(this, true);
   }

   @Override
   public void onItemCommand(Segment c, Item item) {
      helper.handleCommand(c, item);
   }

   @Override
   public void applyValue() {
      int i = getSelectedIndex();
      final String s;
      // Type 3 settings store the entry's index as text, and other types store its label.
      // Selecting the third entry stores "2" for type 3.
      if (helper.info.type == 3)
         s = "" + i;
      else s = choices.getLabels()[i];

      try {
         PropertyViewerMe.checkRestartNeededFor(viewer, helper.name, s);
         PropertyViewerMe.getPropertyStore(viewer).set(helper.name, s);
      } catch (Exception e) {
         AppLog.logFormattedError("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[]{helper.name, s}, e);
      }
   }
}
