/*
 * Answers the confirmation dialog for removing a setting. Yes starts a RemovePropertyTask in the
 * background, and any other command shows the return screen again.
 */
package unnamed;

import fendelor.gui.PropertyViewerMe;

public class RemovePropertyListener implements CommandListener {

   /**
    * RemovePropertyTask reads viewer, propertyName, store and returnScreen when it runs.
    */
   final PropertyViewerMe viewer;
   final String propertyName;
   final Settings2 store;
   final PropertyViewerMe returnScreen;

   public RemovePropertyListener(PropertyViewerMe viewer, String propertyName, Settings2 store, PropertyViewerMe returnScreen) {
       this.viewer = viewer;
      this.propertyName = propertyName;
      this.store = store;
      this.returnScreen = returnScreen;
   }

   @Override
   public void commandAction(Segment c, ScreenItem i) {

      if (c == Dialogs.btnYes) {

         TaskExecutor.execute(new RemovePropertyTask(this));
      } else {
         GuiMaster.getDisplay().setCurrent(returnScreen);
      }
   }
}
