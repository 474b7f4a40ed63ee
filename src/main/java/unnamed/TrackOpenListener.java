/*
 * The map list shown after a track is opened for saving. Picking an item calls the manager's
 * onShow and starts a TrackLoadTask2 for that item. A null pick returns to the map canvas.
 */
package unnamed;

import fendelor.map.MapList;

class TrackOpenListener extends MapList {
   final TrackOpenTask owner;

   TrackOpenListener(TrackOpenTask owner) {
      this.owner = owner;
   }

   @Override
   public void onMapSelected(int index, ItemRenderer item) {
      try {
         if (item != null) {
            this.owner.owner.manager.onShow();
            TaskExecutor.execute(new TrackLoadTask2(this, item));
         } else {
            this.dismissProgress();
         }
      } catch (Exception e) {
         AppLog.logFailure("0096 Open track failed!", e);
      }

   }

   public void dismissProgress() {
      GuiMaster.showCanvas();
   }
}
