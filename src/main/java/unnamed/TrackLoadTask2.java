package unnamed;

class TrackLoadTask2 extends BackgroundTask {
   final ItemRenderer item;
   final TrackOpenListener owner;

   TrackLoadTask2(TrackOpenListener owner, ItemRenderer item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void execute() {
      // The wait dialog is hidden again in finish, whether the work failed or not.
      GuiMaster.showWaitDialog(true);
      GuiMaster.updateWaitDialog("Lade Track");
      GeoPoint2 location = null;
      // An item without a location falls back to the first point of the opened track.
      if (this.item.anchor == null) {
         location = this.owner.owner.track.getPoint(0);
      } else {
         location = this.item.anchor;
      }

      if (location instanceof TrackPoint) {
         this.owner.owner.track.startPoint = (TrackPoint)location;
      }

      if (this.item instanceof MapAtlas) {
         ((MapAtlas)this.item).setCurrentByLocation(location);
      }

      // The point is added only when the item differs from the manager's current track.
      if (this.owner.owner.owner.manager.getTrack() != this.item) {
         this.owner.owner.owner.manager.self.onPointAdded(this.item, location);
      }

      // The track is saved before it is renamed, so the rename acts on the saved file.
      this.owner.owner.owner.manager.self.saveTrack(this.owner.owner.track);
      Track.renameWithStats(this.owner.owner.track, false);
   }

   @Override
   public void onComplete() {
      GuiMaster.showWaitDialog(false);
      if (this.error != null) {
         this.error.printStackTrace();
         AppLog.logFailure("0096 Open track failed!", this.error);
      }

   }
}
