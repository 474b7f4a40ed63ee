/*
 * Shared command logic for one named setting of a viewer: it adds the reset and info commands to a
 * property item and reacts to them.
 */
package unnamed;

import fendelor.gui.PropertyViewerMe;

public class PropertyItemHelper {
   final PropertyViewerMe viewer;
   SettingDefinition info;
   String name;
   String value;

   PropertyItemHelper(PropertyViewerMe viewer, SettingDefinition info, String name, String description, String value) {
      this.viewer = viewer;
      this.info = info;
      this.name = name;
      this.value = value;
   }

   void addCommands(Item item, boolean isChoice) {
      // Reset is added only for non-choice items whose definition has flag bit 2 clear.
      if (!isChoice && (info.flags & 2) == 0)
         item.append(PropertyViewerMe.getResetCommand());
      item.append(PropertyViewerMe.getInfoCommand());
   }

   boolean handleCommand(Segment command, Item item) {
      boolean handled = true;

      // Commands are matched by identity with the viewer's shared instances. Anything else returns
      // false so that the caller can handle it.
      if (command == PropertyViewerMe.getResetCommand()) {
         viewer.confirmReset(PropertyViewerMe.getPropertyStore(viewer), name);
      } else if (command == PropertyViewerMe.getInfoCommand()) {
         Dialogs.showAlert("Information \"" + name + "\"", info.description);
      } else handled = false;

      return handled;
   }

}
