/*
 * In execute, fills a map list with the opened track's points and passes along the manager's
 * current track. On completion it refreshes the list, or prints and logs the error.
 */
package unnamed;

import fendelor.map.MapList;

class TrackShowTask extends BackgroundTask {
   final MapList list;
   final TrackOpenTask owner;

   TrackShowTask(TrackOpenTask owner, MapList list) {
      this.owner = owner;
      this.list = list;
   }

   @Override
   public void execute() {
      this.list.setLocationList(this.owner.track.getPoints(), this.owner.owner.manager.getTrack());
   }

   @Override
   public void onComplete() {
      if (this.error == null) {
         this.list.refresh();
      } else {
         this.error.printStackTrace();
         AppLog.logFailure("0096 Open track failed!", this.error);
      }

   }
}
