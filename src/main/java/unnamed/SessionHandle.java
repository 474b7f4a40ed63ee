package unnamed;

/**
 * The route and track service of the application (App.getRouteManager): the current track or
 * destination shown on the map, and the recorded track fed by GPS positions.
 */
public interface SessionHandle {
   void clearCurrentTrack();

   void openTrack();

   void runTrackGui();

   void editTrack();

   void reopenTrackGui();

   void setCurrentTrack(Track track);

   /**
    * getActiveTrack gives the track shown on the map, getRecordingTrack the one fed by GPS
    * positions.
    */
   Track getActiveTrack();

   Track getRecordingTrack();

   void startRecording();

   void stopRecording();

   void resetRecordedTrack();

   void showCurrentTrack();

   void setTarget(GeoPoint2 location);

}
