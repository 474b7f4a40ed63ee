/*
 * Loads a track from a path in the background, then acts on the dialog's current action. For the
 * open action it starts a new segment and hands the track to finishTrack. For the save action it
 * fills a TrackOpenListener list through TrackShowTask. A path ending in .pk is read from its
 * tour.trk entry, and the track is marked packed.
 */
package unnamed;

class TrackOpenTask extends BackgroundTask {
    final OpenTrackDialog owner;
    final String path;
    final boolean preferLocal;
    Track track;

    TrackOpenTask(OpenTrackDialog owner, String path, boolean preferLocal) {
        this.owner = owner;
        this.path = path;
        this.preferLocal = preferLocal;
    }

    @Override
    public void execute() {
        boolean packed = false;
        String trackPath = this.path;
        if (trackPath.endsWith(".pk")) {
            trackPath = trackPath + "/tour.trk";
            packed = true;
        }

        // preferLocal sets the first Track argument, and the third is always its opposite.
        this.track = this.preferLocal ? new Track(this.preferLocal, trackPath, false) : new Track(false, trackPath, true);
        this.track.packed = packed;
    }

    @Override
    public void onComplete() {
        if (this.error == null) {
            // Any action other than open or save does nothing after a successful load.
            if (this.owner.action == this.owner.manager.actionOpenTrack) {
                this.owner.manager.self.refresh();
                this.track.startNewSegment();
                this.owner.manager.finishTrack((String) null, this.track);
            } else if (this.owner.action == this.owner.manager.actionSaveTrack) {
                this.owner.manager.self.refresh();
                TrackOpenListener listener = new TrackOpenListener(this);
                TaskExecutor.execute(new TrackShowTask(this, listener));
            }
        } else {
            AppLog.logFailure("0094 Open track failed!", this.error);
        }

    }
}
