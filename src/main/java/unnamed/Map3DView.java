/*
 * Map panel that fronts a native 3D map renderer and forwards location, track, mode and touch
 * input to it. Setup runs in stages: startNativeInit queues InitViewTask, whose completion calls
 * initView to create the native map. findRoute supplies the map descriptor and overlay and queues
 * InitWaitTask, which waits for the renderer and then pushes location and track. pause schedules
 * IdleStopTask to call resetState after ten minutes; resume cancels it. Most native calls are
 * gated by isNativeReady, which needs viewCreated, a native map and its renderer-ready flag
 * together.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import fendelor.gui.LayerCanvas;
import fendelor.map.GLMap;
import fendelor.map.IrrlichtEvent;

public class Map3DView extends CanvasLayer implements MapView, MapPanel, TiltListener, OrientationListener {
	private OrientationSensor sensorManager;	

	/**
	 * Last altitude the native map reported, kept so NativeMapCallbacks forwards only changes to
	 * the host.
	 */
	int altitudeText;
	
	/**
	 * Created by InitViewTask, used by pause to schedule the idle stop, and cancelled in
	 * resetState.
	 */
	Timer timer;
	
	/**
	 * Pending idle stop from the last pause; resume cancels it.
	 */
	private TimerTask idleTask;
	
	public boolean viewCreated, compassEnabled;
	
	protected MapDescriptor mapModel;
	
	protected ItemRenderer currentLayer, overlayLayer;
	
	protected int pixelX, pixelY, viewWidth, viewHeight;
	
	/**
	 * location is the current center, possibly held before the renderer is ready; lastLocation
	 * records the first location set or the one in effect when a track was last installed.
	 */
	protected GeoPoint2 location, lastLocation;
	
	protected Track track;
	
	protected GLMap nativeMap;
	
	/**
	 * Cleared by InitViewTask when building the view throws.
	 */
	boolean viewValid;

	private TileLoader tileLoader;

	/**
	 * Loads overlay texture tiles for the native map; created by findRoute from the overlay atlas.
	 */
	TileLoader2 trackLayer;

	private int[] scratchIndices;

	private IrrlichtEvent touchEvent;
	
	/**
	 * mode holds the 0/1 choice made through setPosition and reported by getStatus(1); viewMode is
	 * the last request passed to setStatus.
	 */
	private int mode, viewMode;
			
	/**
	 * tiltEnabled decides whether clearRoute re-registers for orientation updates; showHint limits
	 * the calibration toast to the first time tilt is enabled.
	 */
	private boolean tiltEnabled, showHint;

	private int[] screenBuffer;

	private boolean unusedFlag;

	public float orientationX;
	public float orientationY;
	public float orientationZ;

	public int pendingState;

	Panel host;

	private LayerCanvas canvas2;
	
	/**
	 * The native map is not created here; startNativeInit or resume starts it.
	 */
	public Map3DView(Panel vp) {
		scratchIndices = new int[2];
		touchEvent = new IrrlichtEvent();
		mode = 0;
		viewMode = 0;
		tiltEnabled = false;
		showHint = true;
		host = vp;
		screenBuffer = new int[2];
		unusedFlag = false;
		orientationX = 0.0f;
		orientationY = 0.0f;
		orientationZ = 0.0f;
		pendingState = 0;
		canvas2 = GuiMaster.getInstance().canvas;
	}
	
	public void startNativeInit() {
		TaskExecutor.execute(new InitViewTask(this), 0x7b);
	}

	@Override
	public Object getPainter() {
		return nativeMap;
	}

	/**
	 * A ready renderer is resumed together with its sensor listener, and a view never created
	 * starts init. A view that is created but whose renderer is not yet ready is left waiting.
	 */
	@Override
	public void resume() {
		if(isNativeReady()) {
			clearRoute();
		}
		else if(!viewCreated)
			startNativeInit();
		
		// Cancelling here keeps a resumed view from being torn down by a stop scheduled during the
		// last pause.
		if (idleTask != null)
			idleTask.cancel();
	}

	@Override
	public void pause() {
		// Pauses the renderer and tile loading and drops the sensor listener before the idle stop
		// is scheduled.
		refreshView();
		idleTask = new IdleStopTask(this);
		// 60 * 10 * 1000 ms is ten minutes; without a timer no idle stop is scheduled.
		if (timer != null)
			timer.schedule(idleTask, 60 * 10 * 1000);
	}

	/**
	 * The size is stored in every case. A ready renderer is only resumed; otherwise a first call
	 * creates the native map and sensors. A view that is created but not yet ready gets nothing
	 * beyond the new size.
	 */
	public void initView(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if(isNativeReady())
			nativeMap.onResume();
		else if(!viewCreated){
			// The same view serves as owner, panel and callback target of the native map.
			nativeMap = new NativeMapCallbacks(this, this, this);
			// The tilt sensor is started with every new native map; sensorManager is fetched only once.
			if(TiltSensor.isSupported())
				TiltSensor.start(this);
			if(sensorManager == null) {
				sensorManager = OrientationSensor.getInstance();
			}
			viewCreated = true;
		}
	}

	@Override
	public void setTracking(boolean trackit) {
		compassEnabled = trackit;
		if(compassEnabled)
			setLocation(location);
		else
			host.refresh();
	}

	@Override
	public boolean isTracking() {
		return compassEnabled;
	}

	@Override
	public boolean nextTile() {
		return true;
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public void setDetailed(boolean detailed) {

	}

	@Override
	public ItemRenderer[] getPoints() {
		return new ItemRenderer[] { mapModel, overlayLayer };
	}

	@Override
	public GeoPoint2[] getPointArray() {
		return null;
	}

	/**
	 * Returns the loader's pixel offset, or 0 when no loader exists or the lookup throws, so 0 is
	 * also the failure value; pointIndex works the same through getPixel.
	 */
	@Override
	public int indexOfPoint(GeoPoint2 point) {
		try {
			if(tileLoader != null) {
				int offset = tileLoader.getPixelDirect(point);
				return offset;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	@Override
	public int pointIndex(GeoPoint2 point) {
		try {
			if(tileLoader != null) {
				int offset = tileLoader.getPixel(point);
				return offset;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Refreshes location from the native camera only when both the map descriptor and native map
	 * exist and the reported point is valid; otherwise the last stored location, possibly null, is
	 * returned.
	 */
	@Override
	public GeoPoint2 getCenter() {
		if(mapModel != null && nativeMap != null) {
			GeoPoint2 point = new GeoPoint2(nativeMap.nativeGetLocationLat(), nativeMap.nativeGetLocationLon(), 0.0f);
			if(point != null && point.isValid())
				location = point;
		}
		return location;
	}

	@Override
	public void addMarker(NavAction marker, GeoPoint2 glocation) {
		setLocation(glocation);
	}
	
	/**
	 * Stores the location even before the renderer is ready, so InitWaitTask can apply it later.
	 * The result is the descriptor's pixel pair, or null without a descriptor, for an invalid
	 * point or after an exception.
	 */
	public int[] setLocation(GeoPoint2 glocation) {
		
		try {
			if(mapModel != null) {
				if(glocation != null && glocation.isValid()) {
					if(lastLocation == null)
						lastLocation = glocation;
					location = glocation;
					int[] pt = mapModel.toXy(glocation);
					if(isNativeReady())
						nativeMap.nativeSetLocationLatLon((float)glocation.getLat(), (float)glocation.getLon());
					// The pixel position is cached only on the direct path; the fallback branch
					// discards the recursive result and returns null.
					pixelX = pt[0];
					pixelY = pt[1];
					return pt;
				}
				// An invalid or null argument falls back to the current center; that recursion
				// ends because the center is passed only when it is valid.
				glocation = getCenter();
				if(glocation != null && glocation.isValid())
					setLocation(glocation);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setLayer(TrackPoint trackpt, boolean isCurrent) {
		
	}

	@Override
	public void setScale(int scale) {

	}
	
	/**
	 * Called by NativeMapCallbacks when the native altitude changes; the value goes to the host's
	 * scale display.
	 */
	public void setAltitude(int scale) {
		host.setScale(scale);
	}

	@Override
	public int getMode() {
		// Camera height once ready; 1 before that.
		return isReady() ? nativeMap.nativeGetCameraHeight() : 1;
	}

	/**
	 * For modify 1, param 0 or 1 is stored as the mode and param 2 toggles tilt following. All
	 * other modify values go straight to the native map.
	 */
	@Override
	public void setPosition(int modify, int param) {
		if(nativeMap != null) {
			if (modify == 1) {
				if (param == 0 || param == 1)
					mode = param;
				
				// The check runs for every param, so without full access even a 0 or 1 advances
				// the demo hint counter before the mode is passed on.
				if(isFeatureEnabled(0)) {
					tiltEnabled = param == 2;
					setSensorActive(tiltEnabled);
					if(tiltEnabled && showHint) {
						Dialogs.showToast("3D Gipfelsucher"
								, "Bitte kalibrieren Sie den Kompass mit einigen 8er-Bewegungen und halten dann das Handy senkrecht!");
						showHint = false;
					}
				}
				else if (param == 2) {
					Dialogs.showToast("3D-DEMO:"
							, "Der Gipfelsucher ist in der Demo deaktiviert. Zum Freischalten k\u00f6nnen Sie eine Lizenz f\u00fcr die 3D Map im Shop erwerben.");
					return;
				}
			}
			// Reached for all cases except a refused param 2 without full access.
			nativeMap.nativeSetMode(modify, param);
		}
	}

	@Override
	public int getStatus(int request) {

		if (request == 1)
			return mode;
		else
			return -1;
	}

	public Track getTrack() {
		return track;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isReady() {
		return isNativeReady();
	}

	/**
	 * Requires a non-null layer, since its current map is read at once. The returned value is
	 * always true.
	 */
	@Override
	public boolean findRoute(ItemRenderer layer, ItemRenderer overlay,
			GeoPoint2 location) {
		
		currentLayer = layer;
		MapDescriptor newModel = currentLayer.getCurrentMap();

		// A supplied location is taken only if it lies inside the new map; otherwise the previous
		// location stays.
		if(location != null && newModel.isInside(location))
			this.location = location;
		
		if (mapModel != newModel) {
			mapModel = newModel;
			// The tile loader is built once and afterwards only retargeted to the new descriptor.
			if (tileLoader == null)
				tileLoader = new TileNotifier(this, newModel);
			else
				tileLoader.setSource(newModel);
		}
		
		if (overlay != null && overlay instanceof MapAtlas && overlayLayer != overlay) {
			overlayLayer = overlay;
			MapAtlas ol = (MapAtlas) overlayLayer;
			// The first overlay only creates the loader; the native map gets the atlas on later
			// changes.
			if (trackLayer == null) {
				trackLayer = new TileLoader2(ol);
			}
			else {
				trackLayer.stop();
				tileLoader.cancel();
				trackLayer.configure(ol);
				// viewMode 0 maps to native mode 1 and any other value to 2, as in setStatus.
				if (nativeMap != null)
					nativeMap.setMap(ol, viewMode == 0 ? 1 : 2);
			}
		}
				
		// Queued on every call, so each change re-pushes location and track once the renderer is
		// ready.
		TaskExecutor.execute(new InitWaitTask(this));
		
		return true;
	}
	
	@Override
	public MapDescriptor getLayer() {
		return mapModel;
	}

	@Override
	public ItemRenderer getTarget() {
		return currentLayer;
	}

	/**
	 * Stops sensors, loaders and the timer, then blocks until the native side reports destroyed.
	 * When called from IdleStopTask this runs on the timer's thread.
	 */
	@Override
	public void resetState() {
		setSensorActive(false);
		
		if(tileLoader != null)
			tileLoader.cancelLoading(true);
		
		if(trackLayer != null)
			trackLayer.cancel(true);
		
		if(timer != null)
			timer.cancel();
		
		if(nativeMap != null) {
			
			if(TiltSensor.isSupported())
				TiltSensor.stop();
			nativeMap.getCenter();
			// wait until the native renderer has shut down
			do 
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			while(!nativeMap.destroyed);
		}
		// With nativeMap null, the next resume starts init again, and InitViewTask creates a fresh
		// timer because the native map is gone.
		viewCreated = false;
		nativeMap = null;
	}

	/**
	 * A no-op until initView has fetched the sensor instance.
	 */
	public void setSensorActive(boolean set) {
		if(set) {
			if(sensorManager != null)
				sensorManager.addListener(this);
		}
		else {
			if(sensorManager != null)
				sensorManager.removeListener(this);
		}
	}

	/**
	 * Steps the native scale by -1; repaint below does the same with +1.
	 */
	@Override
	public void waitForUpdate() {
		if(isReady()) {
			nativeMap.nativeScale(-1);
			setScale(nativeMap.nativeGetCameraHeight());
		}
	}

	@Override
	public void repaint() {
		if(isReady()) {
			nativeMap.nativeScale(1);
			setScale(nativeMap.nativeGetCameraHeight());
		}
	}

	@Override
	public int getZoom() {
		return 1;
	}

	@Override
	public void setVisible(boolean show) {
	}

	@Override
	public boolean isRecording() {
		return false;
	}

	/**
	 * Any existing native map is torn down rather than switched.
	 */
	@Override
	public void toggleMode() {
		if(nativeMap != null) {
			resetState();
		}
	}

	/**
	 * Assumes findRoute and initView have already set the overlay, loaders and native map.
	 */
	@Override
	public void setStatus(int request) {
		
		if (viewMode != request) {
			Track track = getTrack();
			// The center is captured before the native map is swapped so it can be restored
			// afterwards; with a track, removeOverlay recenters on the stored location instead.
			GeoPoint2 position = getCenter();
			MapAtlas ol = (MapAtlas) overlayLayer;
			int mode = request == 0 ? 1 : 2;
			trackLayer.stop();
			tileLoader.cancel();
			nativeMap.setMap(ol, mode);
			if(track != null)
				removeOverlay(track);
			else
				setLocation(position);	
			
			viewMode = request;
		}
		
	}

	@Override
	public void setRecording(boolean p) {
		
	}

	@Override
	public void addOverlay(Track track) {
		
	}

	/**
	 * A non-null track is installed and a null track clears the current one.
	 */
	@Override
	public void removeOverlay(Track track) {
		if (track != null) {
			track.setProjection(mapModel);
			// Before the renderer is ready the track is only stored and the view centers on its
			// first point; InitWaitTask pushes it later.
			if(!isNativeReady()) {
				this.track = track;
				try {
					location = track.getPoint(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					// A ready renderer keeps the existing center and falls back to the track's
					// first point only when none is set.
					if(location == null)
						location = track.getPoint(0);
					
					this.track = track;
					pushTrackToNative(track);
					setLocation(location);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lastLocation = location;
		}
		else {
			// Clearing the native track needs a ready renderer; the field is cleared either way.
			if(isNativeReady())
				nativeMap.nativeCloseTrack();
			this.track = null;
		}
	}
	
	/**
	 * Gate for touch, track and location calls into the native map.
	 */
	public boolean isNativeReady() {
		return viewCreated && nativeMap != null && nativeMap.rendererReady;
	}

	@Override
	public void showOverlay(Track track) {

	}
	
	/**
	 * Needs full access, a ready renderer and a track, and returns quietly otherwise after the
	 * demo toast.
	 */
	protected void pushTrackToNative(Track track) {
		if(!isFeatureEnabled(0)) {
			Dialogs.showToast("3D-DEMO:"
					, "Tracks sind in der Demo deaktiviert. Zum Freischalten k\u00f6nnen Sie eine Lizenz f\u00fcr die 3D Map im Shop erwerben.");
			return;
		}
		
		if(!isNativeReady() || track == null)
			return;
		
		PointList src = track.getPoints();
		int count = src.size();
		// Points are flattened as lat/lon pairs; three points give six floats: lat0, lon0, lat1,
		// lon1, lat2, lon2.
		float[] data = new float[count * 2];
		
		for(int i = 0, m = 0; i < count; ++i) {
			TrackPoint t = (TrackPoint)src.get(i);
			data[m++] = (float) t.getLat();
			data[m++] = (float) t.getLon();
		}
		
		src = track.getSegments();
		int segc = src.size();
		float[] segd = new float[segc * 2];
		// Segment names run parallel to the segment pairs, so name i belongs to floats 2i and
		// 2i+1.
		String[] segn = new String[segc];
		
		for(int i = 0, m = 0; i < segc; ++i) {
			TrackPoint t = (TrackPoint)src.get(i);
			segd[m++] = (float) t.getLat();
			segd[m++] = (float) t.getLon();
			segn[i] = t.getName();
		}
		
		nativeMap.nativeSetTrack(data, segd, segn);
	}

	/**
	 * Reached from NativeMapCallbacks.requestTile; maps level and row to a tile file name, queues
	 * it and returns the loader's result.
	 */
	public String getTileUrl(int level, int row, long id) {

		String path = tileLoader.getFileName(level, row);
		
		return tileLoader.addToQueue(path);
	}
	
	/**
	 * Static, so the count is shared by all views.
	 */
	private static int demoHintCount;
	
	public boolean isFeatureEnabled(int feature) {
		if (PlayTimer.hasFullAccess())
			return true;

		// Without full access the hint appears on the 1st, 4th, 7th call and so on, since the
		// count is checked before it is incremented.
		if (demoHintCount % 3 == 0)
			Dialogs.showToast("3D-DEMO:", "Der 3D-HotButton kann in den Einstellungen(Karten) auf 2.5D bzw. 3D umgestellt werden.");

		demoHintCount++;
		
		return false;
	}
	
	/**
	 * The sensor listener is dropped even when there is no native map.
	 */
	@Override
	public void refreshView() {
		if (viewCreated && nativeMap != null) {
			nativeMap.onPause();
			if (trackLayer != null)
				trackLayer.stop();
		}
		setSensorActive(false);
	}
	
	/**
	 * The sensor listener is restored only if tilt following was on.
	 */
	@Override
	public void clearRoute() {
		setSensorActive(tiltEnabled);
		
		if (viewCreated && nativeMap != null) {
			nativeMap.onResume();
		}
	}

	@Override
	public int getOrientation() {
		return 0;
	}

	/** The panel gets its fixes through MapLayer, whose priority it shares. */
	public int getPriority() {
		return 0;
	}

	@Override
	public void onLocationUpdate(LocationProvider sender, final LocationFix fix) {
		if(sender == null)
			return;
		int state = sender.getCurrentState();
		GeoPoint2 sentPos = fix == null ? null : fix.getPosition();
		
		// Only provider state 1 updates the stored location, and the native map is not moved here;
		// a later setLocation or InitWaitTask applies it.
		switch (state) {
		case 1:
			if(sentPos != null)
				location = sentPos;
			break;
		default:
			break;
		}
	}

	@Override
	public void recenter() {
		
	}

	/**
	 * Touch actions are passed as 0 for press, 1 for release and 2 for drag, with -1 as the second
	 * pointer for a single touch. Single-pointer handlers report the event as handled even while
	 * the renderer is not ready.
	 */
	@Override
	public boolean pointerPressed(int x, int y) {
		if(isNativeReady())
			nativeMap.nativeSetTouch(x, y, -1, -1, getScaleX(), getScaleY(), 0);
		return true;
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		if(isNativeReady()) {
			nativeMap.nativeSetTouch(x, y, -1, -1, getScaleX(), getScaleY(), 1);
		}
		
		host.refresh();
		
		return true;
	}

	@Override
	public boolean pointerDragged(int x, int y) {
		if(isNativeReady())
			nativeMap.nativeSetTouch(x, y, -1, -1, getScaleX(), getScaleY(), 2);
		
		return true;
	}

	/**
	 * Two-pointer handlers return false when the renderer is not ready, leaving the event to
	 * others.
	 */
	@Override
	public boolean pointersPressed(int x, int y, int x2, int y2) {
		if(isNativeReady()) {
			nativeMap.nativeSetTouch(x, y, x2, y2, getScaleX(), getScaleY(), 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean pointersReleased(int x, int y, int x2, int y2) {
		if(isNativeReady()) {
			nativeMap.nativeSetTouch(x, y, x2, y2, getScaleX(), getScaleY(), 1);
		}
		else
			return false;
		
		return true;
	}

	@Override
	public boolean pointersDragged(int x, int y, int x2, int y2) {
		if(isNativeReady()) {
			nativeMap.nativeSetTouch(x, y, x2, y2, getScaleX(), getScaleY(), 2);
			return true;
		}
		
		return false;
	}

	/**
	 * The course is truncated and offset by 90 degrees per screen rotation step. For example,
	 * 350.7 with rotation 1 gives 350 + 90 = 440, then 80. Only one correction of 360 is applied,
	 * so the result falls in 0..359 only for sums from -360 to 719.
	 */
	@Override
	public void setHeading(float course) {
		int heading = (int) course + (TiltSensor.getRotation2() * 90);		
		if(heading >= 360)
			heading -= 360;
		
		if(heading < 0)
			heading += 360;
			
		if(viewCreated && nativeMap != null)
			nativeMap.iteration = heading;
	}

	/**
	 * Tilt values are forwarded as soon as a native map exists, without waiting for the renderer.
	 */
	@Override
	public void onTilt(float aA, float base, float base3) {
		if(nativeMap != null)
			nativeMap.setAcceleration(aA, base, base3);
	}

	/**
	 * Draws a placeholder logo and caption until the renderer is ready; after that the native side
	 * does the drawing.
	 */
	@Override
	public void paintContent(Graphics g) {
		if(!isNativeReady()) {
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			int belowCenter = cy + 16;
			FontPaint oldFont = g.getFont();
			BitmapImage logo = ImageLoader.getIcon("l_logo.png");
			String text = "3D";
			
			g.drawImage(logo, cx, cy, 3);
			
			// The caption sits 16 pixels below the logo's lower edge, since the logo is drawn
			// centered on cy.
			int toy = cy + logo.getImageHeight() / 2 + 16;
			g.setFont(GuiMaster.fontMenuBold);
			g.setColor(0x64CA);
			g.drawAnchoredString(text, cx, toy, 17);
			g.setFont(oldFont);
		}
	}

	@Override
	public boolean isTargetShown() {
		return viewCreated && nativeMap != null ? nativeMap.isShown() : false;
	}

	@Override
	public String toString() {
		return "Map3D";
	}

	@Override
	public boolean isTracking2() {
		return false;
	}

	@Override
	public int getRank() {
		return 0;
	}

	@Override
	public void moveBy(int x, int y) {
		
	}

	/** Without a ready renderer the 3D view shows no map. */
	@Override
	public boolean isEmpty() {
		return !isReady();
	}
}
