/*
 * A background task that removes a setting by storing an empty string after the restart check,
 * then refreshes the viewer's current group.
 */
package unnamed;

import fendelor.gui.PropertyViewerMe;

class RemovePropertyTask extends BackgroundTask {
   final RemovePropertyListener owner;

   RemovePropertyTask(RemovePropertyListener removePropertyListener) {
      owner = removePropertyListener;
   }


   @Override
   public void execute() {
      PropertyViewerMe.checkRestartNeededFor(owner.viewer, owner.propertyName, "");

      owner.store.set(owner.propertyName, "");
   }

   @Override
   public void onComplete() {
      // A failure in execute arrives in error and is logged with code 0046.
      if (error == null)
         owner.returnScreen.showGroupById(PropertyViewerMe.getCurrentGroup(owner.viewer));
      else
         AppLog.logFailure("0046 Removing property @ failed!", error);
   }
}
