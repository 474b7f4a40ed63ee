/*
 * Operations the map controls use to drive the map view. The menu listeners switch detail,
 * recording and position modes through it, query busy, tracking and recording state, and read its
 * center, points and target to open dialogs or preload the map.
 */
package unnamed;

/**
 * Interface of the interactive map view.
 */
public interface MapPanel extends GameScreen, FrameListener
{
	void setDetailed(boolean toggle);

	void pause();

	void resume();

	ItemRenderer getTarget();

	MapDescriptor getLayer();
	
	GeoPoint2[] getPointArray();

	GeoPoint2 getCenter();
	
	int getStatus(int mode);

	/**
	 * The menu listener passes 1000 with a mode count of 0 to 2, or 1 with a code of 0, 1, 2 or
	 * the result of getStatus(1).
	 */
	void setPosition(int change, int kind);

	void setLayer(TrackPoint model, boolean makeVisible);


	int getZoom();

	boolean isBusy();

	ItemRenderer[] getPoints();

	void setVisible(boolean visible);

	void repaint();

	boolean isLocked();

	boolean isReady();

	int getMode();
	
	void setRecording(boolean isRecording);
	
	void showOverlay(Track view);

	int indexOfPoint(GeoPoint2 item);

	void moveBy(int xOffset, int yOffset);

	void removeOverlay(Track view);
	
	void setStatus(int value);

	boolean isTracking();

	boolean nextTile();

	int pointIndex(GeoPoint2 entry);

	void waitForUpdate() throws InterruptedException;

	void toggleMode();

	void clearRoute();

	boolean findRoute(ItemRenderer self, ItemRenderer previous, GeoPoint2 target) throws InterruptedException;

	void addOverlay(Track t);

	void addMarker(NavAction sender, GeoPoint2 pos);

	boolean isTracking2();
	void resetState();

	void setTracking(boolean useCurrentFix);

	boolean isRecording();

	void setScale(int number);

	boolean isEmpty();

	void refreshView();
}
