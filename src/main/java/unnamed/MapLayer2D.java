/*
 * Shows a map on a canvas and drives it from touch, keys and location updates. applyLayer loads a
 * map descriptor or atlas level into a MapScreen engine, and paint draws that map with the
 * guidance route, auto track, POIs, reticle and marker rectangle on top. onLocationUpdate counts
 * running updates in syncCount under the object's monitor; stopEngine and setTargetInternal wait
 * on that counter before they tear down or replace state. The paused flag gates most input and
 * paint paths: stopEngine and toggleMode set it, and only a finished map change in applyLayer
 * clears it. A pinch hands off to the logo layer's stepped animation, and the step it snaps to
 * becomes the new atlas level through setStatus.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

public class MapLayer2D extends CanvasLayer
        implements MapView, MapPanel, TextListener {

    /**
     * True while applyLayer or setTargetInternal swaps map or route state; onLocationUpdate
     * returns without work while it is set.
     */
    private boolean updating;
    /**
     * Set by a drag longer than 50 px or by leaving tracking; the next pointerPressed consumes it
     * and may start a fling.
     */
    private boolean tapPending;
    /**
     * Set by the multi-touch handlers and cleared on release; while set, a single press does not
     * leave tracking mode.
     */
    private boolean dragging;
    /**
     * Guards startDrag so one RotateAnimation starts per gesture; pointerReleased clears it.
     */
    boolean rotating;
    /**
     * The last state of the out-of-map notice, so the status text changes only when the state
     * flips.
     */
    private boolean gpsOutside;
    /**
     * Current map rotation in degrees; paint treats both 0 and 360 as unrotated.
     */
    int rotation;
    /**
     * Orientation.mode saved when a press leaves tracking; updateState restores it when it was 1.
     */
    private int previousMode;
    /**
     * Provider state of the previous location update, compared in case 1 and 4 of
     * onLocationUpdate.
     */
    private int lastGpsState;
    /**
     * Built once, after the first map load, from the first atlas returned by MapAtlas.loadAll;
     * indexOfPoint and pointIndex return 0 while it is null.
     */
    private TileLoader navigator;
    /**
     * Guards startRotation so a rotation animation starts only once until pointerReleased clears
     * the flag.
     */
    boolean zooming;
    /**
     * The last track passed to showOverlay, kept even when no map is loaded.
     */
    private Track pendingTarget;

    /**
     * Auto-track overlay; updateAutoTrack switches it on or off from the settings.
     */
    protected RouteOverlay routeOverlay;

    protected PoiDrawingPane overlay;

    /**
     * Guidance route pane; it is created with the engine on the first map load, so it is null
     * until then.
     */
    protected TrackPane guidance;

    /**
     * Engine for the loaded map; the first applyLayer creates it and later loads only call setMap
     * on it.
     */
    protected MapScreen mapEngine;

    protected boolean gpsFixed;
    /**
     * Point set by setLayer; while it is non-null, paint shows the distance from it to the view
     * center.
     */
    protected GeoPoint2 destination;
    /**
     * Last known map location, from GPS updates in range, from the engine while not tracking, or
     * from a target.
     */
    protected GeoPoint2 location;
    protected ItemRenderer currentLayer;
    protected MapDescriptor mapData;

    /**
     * Scale ratio from the current map to each atlas level, used by the pinch animation; a
     * non-animated map change resets it.
     */
    protected float[] distances;

    /**
     * Pending hold-to-zoom task, or null; startZoomAnimation and cancelZoom keep at most one.
     */
    protected ZoomTask zoomTask;

    /**
     * Whether the renderer transform stays enabled between paints; it is turned off only when the
     * map is unzoomed and unrotated, or when a fixed target rotation is set.
     */
    private boolean transformActive;

    /**
     * True from construction until applyLayer has installed a map.
     */
    boolean paused;

    /**
     * Count of location updates in progress, guarded by this object's monitor; onLocationUpdate
     * lets it reach only 1.
     */
    int syncCount;

    MapLayer2D self;

    /**
     * Re-entry guard for updateLayer.
     */
    private boolean finishing;
    private int zoomSteps;

    /**
     * Position of the last press that went to the engine; it is used for double-tap proximity and
     * for drag distance.
     */
    private int[] lastDown;
    private int[] lastUp;

    /**
     * Set through setBusy while applyLayer runs, so a second map change returns at once.
     */
    protected boolean busy;

    /**
     * When greater than -1, paint rotates the renderer to this angle directly; -1 means no fixed
     * rotation.
     */
    float targetRotation;

    private int counter;
    /**
     * Heading in degrees fed to Orientation.computeAngle. paint sets it from the guidance bearing
     * or the true heading, and uses -1 when guidance shows no arrow.
     */
    private int lastHeading;

    public boolean repaintTask;

    /**
     * Mirrors the "auto position mode" setting; onMessage pushes it to the input handler.
     */
    private boolean autoPosition;
    /**
     * RepaintTask handed to the logo layer as its animation callback.
     */
    Runnable uiCallback;
    /**
     * Panel passed to the constructor; it receives status text, scale, zoom mode and the view
     * center.
     */
    Panel logo;

    protected Timer timer;

    /**
     * Holds a target that is cleared on GPS loss and on stopEngine.
     */
    private ViewState viewState;

    /**
     * Layer for the splash and zoom animation; it shows the map name while a map loads and runs
     * the pinch animation.
     */
    protected MapLogoLayer logoLayer;

    /**
     * Reticle drawn over the map while tracking is active.
     */
    protected ReticlePane routeDrawer;

    /**
     * Tracking state of the map; isActive() true means the map follows the position.
     */
    protected InputHandlerImpl inputHandler;

    /**
     * Rectangle tool for choosing a download area; its corners come from getPointArray.
     */
    protected MapRectangleTool markerHandler;

    /**
     * Static bridge that lets other classes call the private updateState.
     */
    static void access$300(MapLayer2D pp1, boolean z, boolean z1) {
        pp1.updateState(z, z1);
    }

    /**
     * The field defaults come first, and the painter is attached before the canvas size is read.
     * The view size is taken from the canvas unless the display is not full and MapLayer2 already
     * has a positive size; for example, with viewHeight 0 the canvas height is kept. The static
     * view size and the symbol tier are then configured. initAutoPosition runs last because its
     * onMessage call needs inputHandler.
     */
    public MapLayer2D(Panel panel1) {
        this.paused = true;
        this.syncCount = 0;
        this.self = this;
        this.finishing = false;
        this.zoomSteps = 3;
        this.lastDown = new int[2];
        this.lastUp = new int[2];
        this.busy = false;
        this.targetRotation = -1.0F;
        this.counter = 0;
        this.lastHeading = -1;
        this.repaintTask = false;
        this.autoPosition = true;
        this.uiCallback = new RepaintTask(this);
        attachPainter();
        this.logo = panel1;
        this.timer = new Timer();

        this.viewState = new ViewState(this);

        int o = getHeight();
        int p = getWidth();
        if (!GuiMaster.fullDisplay) {
            o = MapLayer2.viewHeight > 0 ? MapLayer2.viewHeight : o;
            p = MapLayer2.viewWidth > 0 ? MapLayer2.viewWidth : p;
        }
        // Configures the static view size before the logo layer is built with the same width and
        // height.
        MapLayer2.configure(p, o, null);
        MapSymbols.init(DeviceInfo.getInstance().getScreenTier(p, o));
        this.logoLayer = new MapLogoLayer(this, "l_logo.png", null, p, o);
        this.routeDrawer = new ReticlePane();
        this.inputHandler = createInputHandler();
        this.markerHandler = new MarkerHandlerImpl(this);
        Orientation.setEnabled(false);
        // Has to follow createInputHandler, because onMessage calls inputHandler.setAutoPosition.
        initAutoPosition();
    }

    /**
     * Ready means a map is loaded and the view is running; isEmpty is its negation.
     */
    @Override
    public boolean isReady() {
        return this.mapData != null && !this.paused;
    }

    @Override
    public boolean isEmpty() {
        return !isReady();
    }

    @Override
    public ItemRenderer[] getPoints() {
        return new ItemRenderer[]{currentLayer};
    }

    @Override
    public void refresh() {
        requestRepaint();
    }

    /**
     * Returns null while paused or for a null point. This relies on mapData being set whenever
     * paused is false: stopEngine clears mapData only together with paused, and applyLayer sets
     * mapData before it clears paused.
     */
    private int[] toPixels(GeoPoint2 point) {
        return (this.paused || point == null) ? null : this.mapData.toXy(point);
    }

    /*
      * Screen gets filled with the map if possible.
      * If not appr. to the center of the coords.
      */
    public void moveTo(int[] pixel, GeoPoint2 point) {
        if (!this.centerOnPixel(pixel)) {
            this.setMapLocation(point);
        }
    }

    /**
     * Hands the action to the input handler, then centers the map on the point.
     */
    @Override
    public void addMarker(NavAction action, GeoPoint2 point) {
        this.inputHandler.onActivate(action);
        this.centerOn(point);
    }

    protected void centerOn(GeoPoint2 point) {
        setMapLocation(point);
    }

    /**
     * Stores the location even without an engine, and then returns null; otherwise it returns the
     * engine's pixel for the point. Failures are logged and give null.
     */
    public int[] setMapLocation(GeoPoint2 gpsNorthing) {
        try {
            this.location = gpsNorthing;
            if (this.mapEngine != null) {
                return this.mapEngine.toXy(this.location);
            }
        } catch (Exception e) {
            AppLog.logErrorWithCause("0060 Set Location falied", e);
        }
        return null;
    }

    /**
     * Scrolls without animation; a missing engine or a bad array is caught and logged, and the
     * result is false.
     */
    public boolean centerOnPixel(int[] iArr) {
        boolean z = false;
        try {
            z = this.mapEngine.scrollTo(iArr[0], iArr[1], false);
        } catch (Exception e) {
            AppLog.logErrorWithCause("0060 Set Location falied", e);
        }
        return z;
    }

    /**
     * Converts the point through the navigator's direct lookup; without a navigator, or on an
     * exception, the result is 0.
     */
    @Override
    public int indexOfPoint(GeoPoint2 point) {
        try {
            if (this.navigator != null) {
                return this.navigator.getPixelDirect(point);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return 0;
    }

    /**
     * Like indexOfPoint, but uses the navigator's getPixel.
     */
    @Override
    public int pointIndex(GeoPoint2 point) {
        try {
            if (this.navigator != null) {
                return this.navigator.getPixel(point);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return 0;
    }

    /*
     * Adjust location to be the center of the screen.
     */
    @Override
    public GeoPoint2 getCenter() {
        // Takes the engine's location only while not tracking and only when it is valid; while
        // tracking, location comes from GPS updates.
        if (this.mapEngine != null) {
            GeoPoint2 g = this.mapEngine.getLocation();
            if (!this.inputHandler.isActive() && g != null && g.isValid()) {
                this.location = g;
            }
        }
        return this.location;
    }

    /**
     * Has effect only at engine zoom level 1: it switches the rectangle tool and the panel's
     * interactivity together and repaints.
     */
    @Override
    public void setDetailed(boolean importantFlag) {
        if (getMode() == 1) {
            markerHandler.setActive(importantFlag);
            logo.setInteractive(importantFlag);
            requestRepaint();
        }
    }

    /**
     * Warns and switches the rectangle tool off when the chosen area is too large, then returns
     * the tool's isDone state.
     */
    @Override
    public boolean isBusy() {
        if (markerHandler.isTooLarge()) {
            Dialogs.showToast("Info - ", "Download-Bereich für Serverkapazität zu groß (max 50x50km)!");
            markerHandler.setActive(false);
        }
        return markerHandler.isDone();
    }

    @Override
    public GeoPoint2[] getPointArray() {
        return new GeoPoint2[]{markerHandler.getFirstPoint(), markerHandler.getSecondPoint()};
    }

    @Override
    public boolean nextTile() {
        // Reports whether the last GPS fix mapped onto the current map.
        return this.gpsFixed;
    }

    /**
     * The notice sits in panel text slot 1; it is written only on a change, so repeated calls with
     * the same flag do nothing.
     */
    public void setGpsOutside(boolean outside_p, GeoPoint2 geopos) {
        if (gpsOutside != outside_p) {
            if (outside_p) {
                logo.showText("GPS Position außerhalb der Karte!", 1);
            } else {
                logo.showText(null, 1);
            }
            gpsOutside = outside_p;
        }
    }

    /** The panel gets its fixes through MapLayer, whose priority it shares. */
    public int getPriority() {
        return 0;
    }

    /**
     * Handles provider state p and an optional fix. The position counts as in range when toPixels
     * gives a pixel for it. The body runs only when the view is running and no map update is in
     * progress; a paused view only clears the out-of-map notice. syncCount is raised under the
     * monitor and lowered in finally with notify, which wakes stopEngine or setTargetInternal if
     * they wait. States 1 and 4 carry a position, 2 drops the fix, and 3 also resets orientation.
     */
    @Override
    public void onLocationUpdate(LocationProvider locationSource, LocationFix fix) {
        if (locationSource != null) {
            GeoPoint2 location = null;
            int p = locationSource.getCurrentState();
            if (fix != null) {
                location = fix.getPosition();
            }
            int[] scrPoint = toPixels(location);
            boolean inrange = scrPoint != null;
            if(inrange) {
                // location is overwritten only when the fix converts to a pixel, so a fix that
                // does not convert keeps the previous location.
                this.location = location;
            }
            // A paused view with no update running clears the out-of-map notice and returns.
            // Otherwise the monitor check lets in only one update, and only while an engine
            // exists, the view is running and no map change is in progress.
            if (this.updating || !this.paused) {
                synchronized (this) {
                    if (this.syncCount > 0 || this.mapEngine == null || this.paused || this.updating) {
                        return;
                    }
                    this.syncCount++;
                }

            } else {
                setGpsOutside(false, null);
                return;
            }

            try {
                // The input handler sees every accepted update, including state, range and fix,
                // before the map reacts.
                this.inputHandler.onKeyEvent(p, inrange, fix);
                switch (p) {
                    case 1:
                    case 4:
                        if (location == null) {
                            break;
                        }

                        // The fix counts as fixed only when the position converted to a pixel; an
                        // off-map position shows the out-of-map notice instead.
                        this.gpsFixed = inrange;
                        // Accuracy is passed to guidance only while the panel is active.
                        boolean gpsView = this.logo.isActive();
                        if (gpsView) {
                            this.guidance.setAccuracy(fix.getAccuracy());
                        }
                        if(!this.gpsFixed) {
                            setGpsOutside(true, location);
                        } else {
                            setGpsOutside(false, location);
                        }

                        // The fix state is compared with this one constant to choose the
                        // network-position notice.
                        boolean lbsMode = true && fix.getFixState() == 131072;
                        if (this.gpsFixed && gpsView) {
                            String[] labels = this.logo.getLabels(1);
                            if (lbsMode) {
                                // When the previous state was 1, the break ends this case here, so
                                // the orientation reset and following below are skipped for this
                                // update.
                                if (this.lastGpsState == 1) {
                                    break;
                                }
                                this.logo.showText("Position mit Netzwerk", 1);
                            } else if (labels != null && labels[0] == "Position mit Netzwerk") {
                                this.logo.showText(null, 1);
                            }
                        }
                        // Without an in-range fix, orientation goes back to mode 0 and the engine
                        // relays out.
                        if (!this.gpsFixed) {
                            Orientation.setMode(0);
                            this.mapEngine.relayout();
                        }
                        // While tracking, the map follows the fix. If neither of position icon
                        // flags 2 and 64 is set, flag 2 is set.
                        if (scrPoint != null && this.inputHandler.isActive()) {
                            moveTo(scrPoint, location);

                            boolean trackingIsNorth = MapLayer.positionIcon.hasFlag(2);
                            boolean trackingIsHdg = MapLayer.positionIcon.hasFlag(64);

                            if(!(trackingIsNorth || trackingIsHdg)) {
                                MapLayer.positionIcon.setFlag(2);
                            }
                        }
                        break;
                    // Loss of the fix clears the notice and the accuracy circle but keeps the
                    // orientation mode.
                    case 2:
                        setGpsOutside(false, null);
                        this.gpsFixed = false;
                        this.guidance.setAccuracy(-1);
                        break;
                    // State 3 also resets orientation, relays out the engine and drops the
                    // view-state target.
                    case 3:
                        setGpsOutside(false, null);
                        this.gpsFixed = false;
                        this.guidance.setAccuracy(-1);
                        Orientation.setMode(0);
                        this.mapEngine.relayout();
                        this.viewState.target = null;
                        break;
                    default:
                        break;
                }
                // The last state is stored after the switch; any runtime exception is rethrown,
                // and the counter is still lowered in finally.
                this.lastGpsState = p;
            } catch (RuntimeException e) {
                throw e;
            } finally {
                synchronized (this) {
                    this.syncCount--;
                    notify();
                }
            }
        }
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void setPosition(int x, int y) {
    }

    @Override
    public int getStatus(int i) {
        return 0;
    }

    /**
     * Stores the point as destination for the distance text in paint. A null point scrolls to
     * pixel 0,0, and otherwise the map scrolls to the point's grid coordinates.
     */
    @Override
    public void setLayer(TrackPoint secondaryTrackPoint, boolean animated) {
        this.destination = secondaryTrackPoint;
        if (secondaryTrackPoint == null) {
            scrollTo(0, 0, animated);
        } else {
            scrollTo(secondaryTrackPoint.gridX, secondaryTrackPoint.gridY, animated);
        }
    }

    @Override
    public boolean isTracking() {
        return this.inputHandler != null ? this.inputHandler.isActive() : false;
    }

    /**
     * Does nothing until an engine exists.
     */
    public void scrollTo(int x, int y, boolean animated) {
        if (this.mapEngine != null) {
            this.mapEngine.scrollTo(x, y, animated);
        }
    }

    /**
     * Both addOverlay and removeOverlay pass the track on as guidance route; they differ only in
     * the report flag.
     */
    @Override
    public void addOverlay(Track sequence) {
        setTargetInternal(sequence, false, true);
    }

    @Override
    public void removeOverlay(Track overlay) {
        setTargetInternal(overlay, false, false);
    }

    /** Edit Track: taps move or delete the open track's points until MENU › Speichern writes it */
    public void editTrack() {
        this.guidance.setEditing(true);
    }

    @Override
    public boolean isLocked() {
        return this.guidance != null && this.guidance.isActive();
    }

    /**
     * When recording and guidance is active, StopAction runs first. Then, whatever the flag,
     * guidance stops editing and following, is cleared and set to state 0. Its route leaves append
     * mode, and the app panel is refreshed.
     */
    @Override
    public void setRecording(boolean recording) {
        if (this.guidance != null) {
            if (recording && this.guidance.isActive()) {
                new StopAction(this, "").run();
            }
            this.guidance.setEditing(false); // Zurück too ends the drawing, without writing
            this.guidance.setFollowing(false);
            this.guidance.clear();
            this.guidance.setState(0);
            if (this.guidance.getRoute() != null) {
                this.guidance.getRoute().setAppendMode(false);
            }
            AppHolder.getApp().getPanel().refresh();
        }
    }

    /**
     * Gives the atlas level index, or 0 when the layer is a single map or absent.
     */
    @Override
    public int getZoom() {
        return this.currentLayer instanceof MapAtlas ? ((MapAtlas) this.currentLayer).getCurrentIndex() : 0;
    }

    @Override
    public MapDescriptor getLayer() {
        return this.mapData;
    }

    @Override
    public ItemRenderer getTarget() {
        return this.currentLayer;
    }

    /**
     * Hold-to-zoom with a delay of 25 passed to the task.
     */
    protected void startZoom(int dest, int tapDelta) {
        startZoomAnimation(dest, tapDelta, 25);
    }

    /**
     * Hides the POI overlay during the zoom and creates a task only when none is pending and a
     * timer exists.
     */
    protected void startZoomAnimation(int direction, int limit, int delay) {
        if (this.overlay != null) {
            this.overlay.setActive(false);
        }

        if (this.zoomTask == null && this.timer != null) {
            this.zoomTask = new ZoomTask(this, direction, limit, delay);
        }
    }

    /**
     * Restores the POI overlay and ends any pending zoom. It returns the task's tapped flag, which
     * pointerPressed reads as a second press; with no task the result is false.
     */
    protected boolean cancelZoom() {
        boolean wasTapped;
        if (this.overlay != null) {
            this.overlay.setActive(true);
        }
        if (this.zoomTask == null || this.timer == null) {
            return false;
        }
        wasTapped = this.zoomTask.tapped;
        this.zoomTask.cancel();
        mapEngine.zooming = false;
        this.zoomTask = null;

        requestRepaint();
        return wasTapped;
    }

    /**
     * Test-and-set under the monitor: applyLayer calls it with true and stops at once if the old
     * value was already true.
     */
    protected synchronized boolean setBusy(boolean newValue) {
        boolean oldValue = this.busy;
        this.busy = newValue;
        return oldValue;
    }

    /**
     * Fills one entry per atlas level with the current map's scale ratio to that level; an atlas
     * of 3 levels gives 3 ratios. The result is null when the layer is not an atlas, when no map
     * is loaded, or when the atlas has no levels.
     */
    public float[] computeDistances() {
        if (this.currentLayer instanceof MapAtlas && this.mapData != null) {
            Vector mapInfos = ((MapAtlas) this.currentLayer).layers;
            int max = mapInfos.size();
            if (max > 0) {
                this.distances = new float[max];
                for (int i = 0; i < max; i++) {
                    this.distances[i] = (float) this.mapData.getScaleRatio(((MapLayer3) mapInfos.elementAt(i)).descriptor);
                }
                return this.distances;
            }
        }
        return null;
    }

    /**
     * The origin argument is ignored; the target is applied without preview, centered near
     * gotoLoc.
     */
    @Override
    public boolean findRoute(ItemRenderer target, ItemRenderer origin, GeoPoint2 gotoLoc) throws InterruptedException {
        return setLayerWithCheck(target, gotoLoc, false);
    }

    /**
     * A nonzero appendInfo result becomes an exception carrying the appended text. sneakyThrow
     * rethrows any Throwable, checked ones included, without wrapping, so callers see the original
     * type.
     */
    public boolean setLayerWithCheck(ItemRenderer target, GeoPoint2 near, boolean preview) throws InterruptedException {
        try {
            StringBuffer buffer = new StringBuffer();
            if (target.appendInfo(buffer) != 0) {
                throw new Exception(buffer.toString());
            }
            return applyLayer(preview, target, near, 1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected MapScreen createEngine(MapDescriptor l) {
        return new EngineFactory(this, l, this.logoLayer);
    }

    /**
     * Switches to the map of a descriptor or of an atlas level. z selects the animated path, and
     * cs is the engine zoom level set after loading. A different map stops the engine, installs
     * the descriptor, creates or retargets the engine, centers it and clears paused. The same map
     * only re-anchors the POIs. The result is true only for a real change; it is false when
     * another change is already running.
     */
    public boolean applyLayer(boolean z, ItemRenderer mapRenderer, GeoPoint2 targetPt, int cs) throws InterruptedException {
        boolean changed;
        if (setBusy(true)) {
            return false;
        }
        try {
        // The caption is cleared first; the new map name is set once the descriptor is known.
        this.logoLayer.setImage((String) null, (String) null);

        // The fix state is saved because a non-animated stop clears it; it is restored when the
        // same atlas is reloaded.
        boolean isGpsFix = this.gpsFixed;
        ItemRenderer mapItemRenderer = this.currentLayer;
        MapDescriptor desc;
        boolean isRenderer = false;
        if (mapRenderer instanceof MapDescriptor) {
            desc = (MapDescriptor) mapRenderer;
        } else if (mapRenderer instanceof MapAtlas) {
            // An atlas with the same name as the current layer counts as a reload, which keeps the
            // GPS fix.
            if (this.currentLayer != null && mapRenderer.getName().equals(this.currentLayer.getName())) {
                isRenderer = true;
            }
            // With neither a location nor a target, a high atlas index is set before the trial
            // check; if PlayTimer refuses that index, level 1 is used instead.
            if (this.location == null && targetPt == null) {
                ((MapAtlas) mapRenderer).setCurrentIndex(999999);
                // a locked last level gives way to the finest one the trial leaves open
                if (!PlayTimer.requireFeature(((MapAtlas) mapRenderer).getCurrentIndex(), true)) {
                    ((MapAtlas) mapRenderer).setCurrentIndex(1);
                }
            }
            // Only a different atlas object replaces the current layer; an equal one keeps
            // currentLayer as it is.
            if (!mapRenderer.equals(this.currentLayer)) {
                mapItemRenderer = (MapAtlas) mapRenderer;
            }
            desc = mapItemRenderer.getCurrentMap();
        } else {
            desc = null;
        }
        // A track point target is projected onto the new map before it is tested and centered.
        if (targetPt instanceof TrackPoint) {
            Track.projectPoint((TrackPoint) targetPt, desc);
        }
        // Only a different descriptor reloads. The else branch at the end handles an unchanged
        // map.
        if (!desc.equals(this.mapData)) {
            BitmapImage snapshot;
            // Without animation, the scale ratios and the GPS fix are reset and the input handler
            // is told.
            if (!z) {
                this.distances = null;
                this.gpsFixed = false;
                this.inputHandler.onTrigger(z);
                snapshot = null;
            } else if (this.logoLayer.animator != null) {
                // A zoom transition runs only when the scale ratio is outside 0.7 to 1.3: a ratio
                // of 2.0 animates, and 1.1 does not. The snapshot uses the tracking rotation angle
                // only when tracking and rotated.
                float scale = (float) this.mapData.getScaleRatio(desc);
                if ((scale > 1.3f || scale < 0.7f) && !this.logoLayer.isDone() && !this.logoLayer.animating) {
                    MapScreen sc = this.mapEngine;
                    boolean rotated = this.rotation != 0 && this.rotation != 360;
                    snapshot = sc.renderTiles(1, this.inputHandler.isActive() && rotated ? Orientation.computeAngle(30, this.rotation, this.lastHeading) : 0, true, this.logoLayer.animator.image, false);
                    if (snapshot != null) {
                        // Freezing the engine keeps it from drawing over the animation until the
                        // load unfreezes it.
                        sc.frozen = true;
                        this.logoLayer.animating = true;
                        this.logoLayer.setCallback(this.uiCallback);
                        this.logoLayer.startAnimation(snapshot, 1.0F, scale);
                        this.logoLayer.setVisible(true);
                    } else {
                        this.logoLayer.setActive(true);
                        this.logoLayer.setProgress(false);
                        requestRepaint();
                    }
                } else {
                    snapshot = null;
                }
            } else {
                snapshot = null;
            }
            // Set before stopping, so that location updates stay out during the swap.
            this.updating = true;
            // The engine is stopped only if it is running. Guidance stays active when its selected
            // point lies on the new map.
            if (!this.paused) {
                if (this.guidance != null) {
                    TrackPoint centerWaypoint = this.guidance.getSelected();
                    if (centerWaypoint != null && desc.contains(centerWaypoint)) {
                        stopEngine(z, false);
                    } else {
                        stopEngine(z, true);
                    }
                } else {
                    stopEngine(z, true);
                }
            }
            this.mapData = desc;
            // A non-animated stopEngine clears currentLayer, so the layer captured before the stop
            // is put back here.
            if (mapItemRenderer != null) {
                this.currentLayer = mapItemRenderer;
            }
            if (isRenderer) {
                this.gpsFixed = isGpsFix;
            }
            // The caption is the map name, with the map type added for an atlas.
            MapInfo mi = desc.getInfo();
            MapAtlas atlas;
            if (this.currentLayer instanceof MapAtlas) {
                atlas = (MapAtlas) this.currentLayer;
                this.logoLayer.setImage("l_map.png", mi.name + " " + atlas.getCurrentMapType());
            } else {
                this.logoLayer.setImage("l_map.png", mi.name);
                atlas = null;
            }
            // Without a running animation, the logo layer is shown as a loading screen.
            if (snapshot == null) {
                this.logoLayer.setVisible(true);
                requestRepaint();
            }
            // The first load creates the engine, guidance, route overlay and POI pane.
            // updateAutoTrack needs routeOverlay, so it follows that line. Later loads pass the
            // orientation to setMap only while tracking, and 0 otherwise.
            MapScreen engine = this.mapEngine;
            if (engine == null) {
                engine = createEngine(desc);
                this.mapEngine = engine;
                this.guidance = new GuidanceFactory(this, engine, MapSymbols.trackColors);
                this.routeOverlay = new RouteOverlay(engine, MapSymbols.spurColors);
                updateAutoTrack();
                this.overlay = new PoiDrawingPane();
            } else if (isTracking()) {
                this.mapEngine.setMap(desc, Orientation.getOrientation(), targetPt);
            } else {
                this.mapEngine.setMap(desc, 0, targetPt);
            }
            if (mapRenderer instanceof MapAtlas) {
                this.mapEngine.onMapEvent((MapAtlas) mapRenderer);
            }
            // The non-animated path turns the engine and panel back on, since stopEngine
            // deactivated them.
            if (!z) {
                this.mapEngine.setActive(true);
                this.logo.setVisible(true);
            }
            // The center is chosen in order: the target if it is on the map and inside its bounds,
            // then the current location, then the map middle. For a 4000 by 3000 map the middle is
            // 2000,1500. A fixed engine goes to 0,0 and keeps its zoom level.
            if (!engine.isFixed()) {
                if (targetPt != null && desc.contains(targetPt)) {
                    int[] center = desc.toXy(targetPt);
                    // A target that converts outside the width or height falls back to the map
                    // middle.
                    if (center[0] < desc.mapWidth && center[1] < desc.mapHeight) {
                        boolean useAni = this.logoLayer.hasAnimator() && z;
                        engine.moveAndWait(center[0], center[1], useAni);
                        this.location = targetPt;
                    } else {
                        engine.scaleCoord(desc.mapWidth / 2, desc.mapHeight / 2);
                    }
                } else if (this.location != null && desc.contains(this.location)) {
                    int[] above = desc.toXy(this.location);
                    if (above[0] < desc.mapWidth && above[1] < desc.mapHeight) {
                        engine.scaleCoord(above[0], above[1]);
                    } else {
                        engine.scaleCoord(desc.mapWidth / 2, desc.mapHeight / 2);
                    }
                } else {
                    engine.scaleCoord(desc.mapWidth / 2, desc.mapHeight / 2);
                }
                this.logoLayer.setProgress(false);
                this.logoLayer.setVisible(false);
                this.paused = false;
                // paused is cleared before setScale, so the later route re-projection in
                // updateMapData is not skipped.
                setScale(cs);
            } else {
                this.logoLayer.setProgress(false);
                this.logoLayer.setVisible(false);
                engine.scaleCoord(0, 0);
                this.paused = false;
            }
            // Re-projects guidance, auto track and POIs onto the new map.
            updateMapData(this.mapData);

            engine.frozen = false;
            requestRepaint();
            this.updating = false;
            // busy is released before the follow-up steps, which do not call applyLayer.
            setBusy(false);
            // Non-animated loads refresh the animator image and the scale ratios for the next
            // pinch.
            if (!z) {
                this.logoLayer.ensureAnimatorImage();
                computeDistances();
            }
            if (atlas != null) {
                // The panel mode counts levels from the end: 5 maps at index 1 give mode 3.
                this.logo.setMode((atlas.getMapCount() - atlas.getCurrentIndex()) - 1);
                this.logo.setMapPanel(this, z);
            }
            // The navigator is built lazily once and stays for later loads.
            if (this.navigator == null) {
                ItemRenderer[] ma = MapAtlas.loadAll(131);
                if (ma != null && ma.length > 0 && ma[0].getCurrentMap() != null) {
                    this.navigator = new TileLoader(ma[0].getCurrentMap());
                }
            }
            changed = true;

        } else {
            // Same map: POIs are re-anchored, the logo layer is hidden and busy is released.
            if (targetPt != null && desc.contains(targetPt)) {
                this.overlay.applyAnchor();
                this.mapEngine.toXy(targetPt);
            }

            this.logoLayer.setVisible(false);
            this.logoLayer.setProgress(false);
            setBusy(false);
            changed = false;
        }
        } catch (RuntimeException e) {
            this.updating = false;
            setBusy(false);
            throw e;
        }
        return changed;
    }

    /**
     * Runs after paused is cleared, so setTargetInternal does not skip the route. The guidance
     * route is set again with posChanged true and no report, and its visibility is kept. A first
     * route point named "Zielpunkt" that lies on the map becomes the destination. overlay already
     * exists here, because the first load creates it before this call.
     */
    private void updateMapData(MapDescriptor mapData2) {
        this.mapData = mapData2;

        if (this.guidance != null && this.guidance.getRoute() != null) {
            boolean visible = this.guidance.isDone();
            this.guidance.setActive(false);
            setTargetInternal(this.guidance.getRoute(), true, false);
            this.guidance.setActive(visible);
        }

        if (this.routeOverlay != null) {
            this.routeOverlay.updateRoute(mapData2);
        }

        if (this.overlay != null) {
            this.overlay.onUpdate(mapData2);
        }

        if (this.guidance != null && this.guidance.route != null) {
            TrackPoint wp = this.guidance.route.getPointCount() > 0 ? this.guidance.route.getPoint(0) : null;

            if (wp != null && mapData2.contains(wp) && wp.getName().equalsIgnoreCase("Zielpunkt")) {
                setLayer(wp, true);
            }
        }

        this.overlay.applyAnchor();
    }

    /**
     * Full stop: stopEngine with updating false and tracking stopped, then the zoom timer is
     * cancelled.
     */
    @Override
    public void resetState() {
        setVisible(true);
    }

    /**
     * visible is passed to stopEngine as its stopTracking flag. The timer is cancelled only while
     * a zoom task exists.
     */
    @Override
    public void setVisible(boolean visible) {
        stopEngine(false, visible);
        if (this.zoomTask != null) {
            this.timer.cancel();
            this.zoomTask = null;
        }
        this.updating = false;
    }

    /**
     * updating false means a full stop, which clears the fix, the caption, the current layer and
     * the archives. true keeps them for a quick map swap. It runs under the monitor.
     */
    public synchronized void stopEngine(boolean updating, boolean stopTracking) {
        // Set first, so that new location updates return without work while this method waits.
        this.paused = true;
        this.viewState.target = null;
        // Wait up to 4 seconds for a running GPS update to finish.
        int syncTimeout = 40;
        // wait releases the monitor, so the running update can lower syncCount in its finally and
        // notify. Forty waits of up to 100 ms each bound the wait, and an interrupt also uses up
        // one attempt.
        while (this.syncCount > 0) {
            int i = syncTimeout - 1;
            if (syncTimeout <= 0) {
                break;
            }
            try {
                wait(100);
                syncTimeout = i;
            } catch (InterruptedException e) {
                syncTimeout = i;
            }
        }
        // On timeout, the counter is forced to 0 and an error is logged.
        if (syncTimeout <= 0) {
            this.syncCount = 0;
            AppLog.logError("MapCanvas sync. Error!");
        }
        if (this.mapEngine != null) {
            this.mapEngine.clear();
        }
        // mapData is cleared together with paused, which keeps toPixels from using a missing map.
        this.mapData = null;
        this.inputHandler.onFocusChanged(updating);
        if (!updating) {
            this.gpsFixed = false;
            this.logoLayer.setImage((String) null, (String) null);
            this.logoLayer.setActive(true);
            this.logoLayer.setVisible(true);
            if (this.mapEngine != null) {
                this.mapEngine.setActive(false);
            }
            if (stopTracking && this.guidance != null) {
                this.guidance.setActive(false);
            }
            this.currentLayer = null;

            PackArchive.clearArchives();
        }
    }

    /**
     * The flag blocks re-entry if super.refresh calls back into this method.
     */
    final void updateLayer() {
        if (!this.finishing) {
            this.finishing = true;
            requestRepaint();
            super.refresh();
            this.finishing = false;
        }
    }

    /**
     * Updates the route overlay from the auto track setting.
     */
    private void updateAutoTrack() {
        boolean drawAutoSeq = false;
        try {
            switch (Settings2.getInstance().getInt("auto track mode")) {
                case 0:
                    break;
                case 1:
                    if (this.guidance != null) {
                        if (this.guidance.getRoute() == null) {
                            drawAutoSeq = true;
                        }
                        break;
                    }
                    drawAutoSeq = true;
                    break;
                default:
                    drawAutoSeq = true;
                    break;
            }
        } catch (Exception e) {
            drawAutoSeq = true;
        }
        this.routeOverlay.setActive(drawAutoSeq);
    }

    /**
     * Without an engine nothing happens. While paused, only a null track clears guidance.
     * Otherwise it waits, as stopEngine does, for a running location update, then projects the
     * track and gives it to guidance. When setRoute reports a change and a track point is on the
     * map, a ZoomAnimation is run.
     */
    protected void setTargetInternal(Track track, boolean posChanged, boolean report) {
        if (this.mapEngine != null) {
            if (this.paused) {
                if (track == null && this.guidance != null) {
                    this.guidance.setRoute((Track) null);
                    this.guidance.setActive(false);
                }
                return;
            }
            // updating is set before the wait, so that no new location update starts during the
            // swap.
            this.updating = true;
            synchronized (this) {
                // Wait up to 4 seconds for a running GPS update to finish.
                int i = 40;
                while (this.syncCount > 0) {
                    int i2 = i - 1;
                    if (i <= 0) {
                        break;
                    }
                    try {
                        wait(100);
                        i = i2;
                    } catch (InterruptedException e) {
                        i = i2;
                    }
                }
                if (i <= 0) {
                    this.syncCount = 0;
                    AppLog.logError("MapCanvas sync. Error!");
                }
            }
            // The track is projected onto the loaded map before guidance takes it.
            if (!(this.mapData == null || track == null)) {
                track.setProjection(this.mapData);
            }
            if (!this.guidance.setRoute(track)) {
                // The condition reduces to: posChanged is false and guidance is active or its
                // focus changed. Only then is guidance switched off, and orientation reset when
                // not tracking.
                if (!(posChanged || !(this.guidance.isActive() || this.guidance.focusChanged()))) {
                    this.guidance.setActive(false);
                    if (!this.inputHandler.isActive()) {
                        Orientation.setMode(0);
                    }
                }
                this.guidance.setFollowing(false);
            } else if (!(this.mapData == null || track == null || track.getPointCount() <= 0)) {
                if (this.mapData.containsAny(track.getPoints())) {
                    TaskExecutor.execute(new ZoomAnimation(this, posChanged, track, report));
                }
            }
            if (track != null) {
                // a route that was set is shown: drawn, with the arrow to a destination
                this.guidance.setActive(true);
            }

            // A changed track resets the POI selection to the first entry.
            if (track != null && track.changed) {
                this.overlay.selectedIndex = 0;
            }

            AppHolder.getApp().getPanel().refresh();

            this.updating = false;
            // Runs last because the auto-track rule depends on the guidance route just set.
            updateAutoTrack();
        }
    }

    /**
     * When the width equals the static view width and the height is smaller, the static height is
     * kept; for example, 480 by 700 against a static 480 by 800 gives 480 by 800. Without a
     * running engine only the static size is set. A size the map rejects resets the view, alerts
     * and rethrows.
     */
    @Override
    public void relayout() {
        super.relayout();
        int p = getWidth();
        int o = getHeight();
        if (p == MapLayer2.viewWidth && o < MapLayer2.viewHeight) {
            o = MapLayer2.viewHeight;
        }
        this.logoLayer.setSize(p, o);
        if (this.mapEngine == null || this.paused) {
            MapLayer2.configure(p, o, null);
        } else {
            try {
                this.mapEngine.resize(p, o);
            } catch (IllegalArgumentException e) {
                resetState();
                Dialogs.showAlertOnCurrent("Display", "Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
                throw e;
            }
        }
        requestRepaint();
    }

    /**
     * Starts a rotation animation over the shortest angle delta between the two angles, carrying
     * the new heading. zooming blocks a second start until release.
     */
    public void startRotation(float fromAngle, float toAngle, int newHeadingDeg) {
        if (!this.zooming) {
            this.zooming = true;
            long currentTime = Animation.currentTimeMillis();
            float delta = Orientation.angleDelta((int) fromAngle, (int) toAngle);
            setAnimation(new ZoomAnimation_Rot(this, 0, 0, 0, 0, 30, 600, 2, true, currentTime, newHeadingDeg, fromAngle, delta));
        }
    }

    /**
     * The first two arguments are the press offsets from lastDown and the last two are scale
     * speeds. The axis with the larger offset is chosen, and its speed times 0.4 is capped at 2
     * and divided by the engine zoom level. For example, a speed of 3 gives 1.2, or 0.6 at zoom 2,
     * and a speed of 10 gives 2, or 1 at zoom 2.
     */
    public void startDrag(float rotationRad, float currentRotationRad, float dx, float dy) {
        if (!this.rotating) {
            this.rotating = true;
            this.overlay.setActive(false);
            boolean xMajor = rotationRad * rotationRad > currentRotationRad * currentRotationRad;
            float speedMetersPerSecond;
            float angleOffset = 0.4f * (xMajor ? dx : dy);
            if (angleOffset > 2.0f) {
                speedMetersPerSecond = 2.0f / this.mapEngine.getZoomLevel();
            } else {
                speedMetersPerSecond = 0.4f * (xMajor ? dx : dy) / this.mapEngine.getZoomLevel();
            }

            int widthScreen = this.mapEngine.getDisplayX();
            int heightScreen = this.mapEngine.getDisplayY();
            int heightCenter;

            // With a larger screen dimension of 800 the center is 400; with 480 it stays 480.
            if (GuiMaster.getInstance().getLargerDimension() > 600) {
                heightCenter = GuiMaster.getInstance().getLargerDimension() / 2;
            } else {
                heightCenter = GuiMaster.getInstance().getLargerDimension();
            }

            setAnimation(new RotateAnimation(this, 0, 0, 0, 0, 20, 600, 2, true, speedMetersPerSecond, heightCenter, this.mapData, xMajor, currentRotationRad, rotationRad, widthScreen, heightScreen));
        }
    }

    /**
     * Near means strictly less than range on both axes: with range 40, an offset of 39 is near and
     * 40 is not.
     */
    private boolean isNear(int x, int y, int x2, int y2, int range) {
        if (Math.abs(x - x2) >= range || Math.abs(y - y2) >= range) {
            return false;
        }
        return true;
    }

    /**
     * Starts a hold zoom with limit 750 unless paused or guidance is active or its focus changed.
     */
    @Override
    public boolean keyRepeated(int tapDelta) {
        if (this.paused || this.guidance.isActive() || this.guidance.focusChanged()) {
            return false;
        }
        startZoom(tapDelta, 750);
        return true;
    }

    @Override
    public void moveBy(int dragOffsetX, int dragOffsetY) {
        this.inputHandler.onKeyDown(dragOffsetX, dragOffsetY);
    }

    /**
     * Ends a gesture: rotation is reset, and a zoom not yet fired is cancelled. The gesture flags
     * are cleared, the rectangle tool is finished, and the engine gets the release; guidance gets
     * it too when the engine accepts and guidance is shown and active.
     */
    @Override
    public boolean pointerReleased(int upX, int upY) {
        if (this.paused) {
            return false;
        }
        if (this.rotating) {
            resetAnimation();
        }
        if (this.zoomTask != null && !this.zoomTask.tapped) {
            cancelZoom(); // lifted before the hold time: no zoom
        }
        this.dragging = false;
        this.rotating = false;
        this.zooming = false;
        if (this.markerHandler.isDone()) {
            this.markerHandler.handleDrag(upX, upY); // a tap sets a corner
            this.markerHandler.handleRelease(upX, upY);
        }
        if (this.mapEngine.handleRelease(upX, upY)) {
            if (this.guidance.isDone() && this.guidance.isActive()) {
                this.guidance.handleRelease(upX, upY);
            }
            return true;
        }
        return false;
    }

    /**
     * Branches are tested in order: rectangle tool, second press or pending tap, guidance editing,
     * double tap within 40 px of lastDown, and finally a normal press. Only the normal press
     * updates lastDown and returns false.
     */
    @Override
    public boolean pointerPressed(int x, int y) {
        if (this.paused) {
            return false;
        }

        // The panel gets the current view center before any branch runs.
        this.logo.setCenter(getCenter());

        this.overlay.setActive(true);

        // cancelZoom runs first, and its result decides whether this press counts as a second
        // press.
        boolean multiPress = cancelZoom();
        if (this.markerHandler.isDone() && this.markerHandler.handlePress(x, y)) {
            requestRepaint();
            return true;
        } else if (!this.inputHandler.isActive() && (multiPress || this.tapPending)) {
            this.tapPending = false;
            if (!multiPress && this.mapEngine != null && Orientation.getOrientation() == 0) {
                float dx = Math.abs(getScaleX());
                float dy = Math.abs(getScaleY());
                if (dx > 0.1f || dy > 0.1f) {
                    startDrag(x - this.lastDown[0], y - this.lastDown[1], dx, dy);
                }
            }
            return true;
        } else if (this.guidance.isDone() && this.guidance.isActive()) {
            this.guidance.handlePress(x, y);
            requestRepaint();
            return true;
        } else if (isNear(this.lastDown[0], this.lastDown[1], x, y, 40)) {
            // The press is mapped back into the unrotated frame. Orientation 3 mirrors both axes:
            // in a 480 by 800 view, 100,200 becomes 380,600. Orientations 5 and 6 swap the axes.
            switch (Orientation.getOrientation()) {
                case 3:
                    x = MapLayer2.viewWidth - x;
                    y = MapLayer2.viewHeight - y;
                    break;
                case 5: {
                    int h = x;
                    x = MapLayer2.viewHeight - y;
                    y = h;
                    break;
                }
                case 6: {
                    int h = MapLayer2.viewWidth - x;
                    x = y;
                    y = h;
                    break;
                }
                default:
                    break;
            }
            // A tap on the selected POI opens its details.
            if (this.overlay.isSelectedPoiAt(x, y)) {
                this.overlay.openSelectedDetails();
            } else if (!this.inputHandler.isActive() && this.mapData != null) {
                Orientation.getOrientation();
            }
            return true;
        } else {
            // A press while tracking, with no multi-touch in progress, saves the orientation mode
            // and leaves tracking; otherwise the engine receives the press.
            if (this.inputHandler.isActive() && !this.dragging) {
                this.previousMode = Orientation.mode;
                setTracking(false);
            } else {
                this.mapEngine.handlePress(x, y);
            }

            this.lastDown[0] = x;
            this.lastDown[1] = y;
            return false;
        }
    }

    /**
     * Starts a pinch. The snapshot gets the tracking rotation angle only when tracking and
     * rotated. The stepped animation gets the scale ratios, the current zoom level and the atlas
     * index. Failures are logged.
     */
    @Override
    public boolean pointersPressed(int x0, int y0, int x1, int y1) {
        if (this.paused) {
            return false;
        }
        this.dragging = true;

        // The three overlays are hidden while the tiles are rendered, so the snapshot holds only
        // the map; their visibility is restored afterwards.
        boolean overlayFlag = this.overlay.visible;
        boolean guidanceFlag = this.guidance.visible;
        boolean routeFlag = this.routeOverlay.visible;
        this.overlay.visible = false;
        this.guidance.visible = false;
        this.routeOverlay.visible = false;
        if (this.logoLayer != null && this.logoLayer.isTouchMoved(x0, y0, x1, y1) && !this.logoLayer.isDone()) {
            boolean rotated = this.rotation != 0 && this.rotation != 360;
            int e = this.inputHandler.isActive() && rotated ? Orientation.computeAngle(30, this.rotation, this.lastHeading) : 0;
            BitmapImage bitmap = this.mapEngine.renderTiles(1, e, false, this.logoLayer.animator.image, false);
            if (this.logoLayer != null) {
                try {
                    this.logoLayer.animating = true;
                    this.logoLayer.setCallback(this.uiCallback);
                    float[] fArr = computeDistances();
                    this.logoLayer.scale = getMode();
                    this.logoLayer.stepIndex = getZoom();
                    this.logoLayer.startSteppedAnimation(bitmap, fArr);
                    this.logoLayer.setVisible(true);
                    this.logoLayer.onPointerPressed(x0, y0, x1, y1);
                } catch (Exception e2) {
                    AppLog.logErrorWithCause("Fehler ", e2);
                }
            }
        }

        this.overlay.visible = overlayFlag;
        this.guidance.visible = guidanceFlag;
        this.routeOverlay.visible = routeFlag;
        return true;
    }

    /**
     * Ends any hold zoom; the logo layer gets the drag only while it reports done.
     */
    @Override
    public boolean pointersDragged(int x0, int y0, int x1, int y1) {
        cancelZoom();
        this.dragging = true;
        if (this.logoLayer.isDone()) {
            this.logoLayer.onPointerDragged(x0, y0, x1, y1);
        }
        return true;
    }

    /**
     * The logo layer always receives the release; the level is applied only while it reports done.
     */
    @Override
    public boolean pointersReleased(int x, int y, int deltaX, int deltaY) {
        if (this.paused) {
            return false;
        }
        this.dragging = true;
        this.logoLayer.onPointerReleased(x, y, deltaX, deltaY);
        // the level the release snapped to (a zoom while dragging would end the pinch)
        if (this.logoLayer.isDone()) {
            setStatus(this.logoLayer.stepIndex);
        }
        return true;
    }

    /**
     * Ignored while tracking. Without guidance editing, a move of more than 2500 squared pixels,
     * that is 50 px, from the press sets a pending tap. An offset of 30,40 gives exactly 2500 and
     * does not count; 31,40 gives 2561 and does.
     */
    @Override
    public boolean pointerDragged(int x, int y) {
        if (this.paused || this.inputHandler.isActive()) {
            return false;
        }
        this.overlay.setActive(false);
        this.mapEngine.handleDrag(x, y);
        if (this.guidance.isDone() && this.guidance.isActive()) {
            this.guidance.handleDrag(x, y);
        } else if (2500 < MathUtil.squaredDistance(this.lastDown[0], this.lastDown[1], x, y)) {
            if (this.zoomTask != null) {
                cancelZoom();
            }
            this.tapPending = true;
        }
        return false;
    }

    private InputHandlerImpl createInputHandler() {
        return new InputHandlerImpl(this);
    }

    /**
     * Does nothing while paused. Entering without leaving: position icon flags 2 and 64 are
     * cleared, orientation is disabled, the panel is hidden and guidance goes to state 0. Not
     * entering: the panel is shown only when leaving. Leaving restores a saved orientation mode of
     * 1 with flag 64; otherwise, when neither flag is set, flag 2 is set. Editing always ends.
     */
    private void updateState(boolean entering, boolean leaving) {
        if (!this.paused) {
            if (entering && !leaving) {
                MapLayer.positionIcon.clearFlag(2);
                MapLayer.positionIcon.clearFlag(64);
                Orientation.setEnabled(false);
                this.logo.setVisible(false);
                this.guidance.setState(0);
                this.mapEngine.relayout();
                this.logo.refresh();
            }
            if (!entering) {
                this.logo.setVisible(leaving);
                if (leaving) {
                    boolean trackingIsNorth = MapLayer.positionIcon.hasFlag(2);
                    boolean trackingIsHdg = MapLayer.positionIcon.hasFlag(64);
                    if (this.previousMode == 1) {
                        Orientation.setEnabled(true);
                        Orientation.mode = this.previousMode;
                        this.previousMode = 0;
                        MapLayer.positionIcon.clearFlag(2);
                        MapLayer.positionIcon.setFlag(64);
                    } else if (!(trackingIsNorth || trackingIsHdg)) {
                        MapLayer.positionIcon.setFlag(2);
                    }

                    LocationProvider.resetLastLocation();
                    this.logo.refresh();
                }
                // The next press after leaving is consumed as a pending tap.
                this.tapPending = true;
            }
            this.guidance.setEditing(false);
        }
    }

    @Override
    public void setTracking(boolean tracking) {
        this.inputHandler.changeState(tracking);
    }

    private boolean isRouteReachable(MapAtlas mapAtlas, int zoomLevel, Track c) {
        return MapDownloadTask.schedulePreload(mapAtlas, zoomLevel, c, true, 3000);
    }

    /**
     * Runs OpenZoomAction for the current engine zoom when it is below 4 and the layer is an
     * atlas. When atlas flag bit 8 is set and a lower index exists, a preload for index minus one
     * along the guidance route is scheduled first.
     */
    @Override
    public void repaint() {
        Action openZoom;
        int mode = getMode();
        if (mode < 4 && (this.currentLayer instanceof MapAtlas)) {
            MapAtlas atlas = (MapAtlas) this.currentLayer;
            int nextZoom = atlas.getCurrentIndex();
            openZoom = new OpenZoomAction(this, "Open Zoom Map", atlas, mode);
            if (nextZoom > 0 && (atlas.flags & 8) != 0) {
                isRouteReachable(atlas, nextZoom - 1, getDestinationTarget());
            }
            openZoom.run();
        }
    }

    /**
     * With engine zoom above 1, the level is halved by integer division: 4 gives 2, and 3 gives 1.
     * Otherwise the atlas moves one index on and reloads animated at the current center. Without
     * flag bit 8, PlayTimer must allow the next index first.
     */
    @Override
    public void waitForUpdate() throws InterruptedException {
        if (getMode() > 1) {
            setScale(getMode() / 2);
            requestRepaint();
            return;
        }
        if (this.currentLayer instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) this.currentLayer;
            int nextZoom = atlas.getCurrentIndex();

            if ((atlas.flags & 8) != 0) {
                atlas.moveBy(1);
                applyLayer(true, atlas.getCurrentMap(), getCenter(), 1);
            } else {
                nextZoom++;
                if (PlayTimer.requireFeature(nextZoom, true)) {
                    atlas.moveBy(1);
                    applyLayer(true, atlas.getCurrentMap(), getCenter(), 1);
                }
            }
        }
    }

    /**
     * Moves the atlas to level i through ZoomMapAction. With flag bit 8, a preload is scheduled
     * for any non-negative i. Without it, going to a higher index than the current one needs
     * PlayTimer's consent; a refusal hides the logo layer and returns. A lower index is always
     * allowed.
     */
    @Override
    public void setStatus(int i) {
        if (this.currentLayer instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) this.currentLayer;
            int nextZoom = atlas.getCurrentIndex();

            Action zoomMapAction = new ZoomMapAction(this, i);
            if ((atlas.flags & 8) != 0) {
                if (i >= 0) {
                    isRouteReachable(atlas, i, getDestinationTarget());
                }
            } else if (nextZoom < i && !PlayTimer.requireFeature(i, true)) {
                this.logoLayer.setVisible(false);
                this.logoLayer.setProgress(false);
                requestRepaint();
                return;
            }
            zoomMapAction.run();
        }
    }

    public Track getDestinationTarget() {
        return this.guidance == null ? null : this.guidance.route;
    }

    /**
     * The track is stored even without a map; it is projected and shown only once a map and the
     * route overlay exist.
     */
    @Override
    public void showOverlay(Track sequence) {
        this.pendingTarget = sequence;
        if (!(this.mapData == null || this.routeOverlay == null)) {
            if (sequence != null) {
                sequence.setProjection(this.mapData);
            }
            this.routeOverlay.setRoute(sequence);
            this.routeOverlay.applyAnchor();
        }
    }

    @Override
    public void paintContent(Graphics graphics) {
        if (!isPaused()) {
            paint(graphics);
        }
    }

    /**
     * Paints only while running and outside a snapshot animation; otherwise the logo layer paints.
     * The map draws under rotation and zoom transforms, which are undone before the overlays so
     * that these draw at screen scale. Any Throwable is logged, so a failed frame does not
     * propagate.
     */
    @Override
    public void paint(Graphics g) {
        try {
            boolean drawReticle = false;
            if (!this.paused && this.mapEngine != null && !this.logoLayer.animating) {
                // While the pinch animation is done, the logo layer paints instead of the map.
                if (this.logoLayer.isDone()) {
                    this.logoLayer.prepare(g);
                    this.logoLayer.setCallback(this.uiCallback);
                    return;
                }
                MapScreen bi = this.mapEngine;
                int stx = MapLayer2.getScreenX();
                int sty = MapLayer2.getScreenY();
                Orientation.getOrientation();
                boolean navi = this.inputHandler.isActive();
                int zoom = getMode();
                boolean dia = this.rotation != 0 && this.rotation != 360;

                Renderer rend = null;
                if (g instanceof Renderer) {
                    rend = (Renderer) g;
                }

                // The angle uses the heading while tracking, the rotation alone when rotated, and
                // 0 otherwise.
                int phi;
                if (navi) {
                    phi = Orientation.computeAngle(30, this.rotation, this.lastHeading);
                } else if (dia) {
                    phi = Orientation.computeAngle(30, this.rotation, 0);
                } else {
                    phi = 0;
                }

                if (rend != null) {
                    // The transform is turned off only at zoom 1 or less and when unrotated or a
                    // fixed rotation is set; any other case leaves it enabled.
                    if (zoom <= 1 && (!dia || this.targetRotation != -1.0f)) {
                        if (this.transformActive) {
                            this.transformActive = false;
                            rend.setEnabled(this.transformActive);
                        }
                    } else {
                        this.transformActive = true;
                    }
                    if (Orientation.mode != 0 || dia) {
                        // A fixed target rotation is applied directly. Otherwise a rotation
                        // animation starts when the current rotation differs from the computed
                        // angle, and a rotated map is drawn at its current rotation.
                        if (this.targetRotation > -1.0f) {
                            rend.rotate(this.targetRotation);
                            Orientation.changed = false;
                        } else {
                            if (this.rotation != phi) {
                                startRotation((float) (360 - this.rotation), (float) (360 - phi), phi);
                            }
                            if (dia) {
                                rend.setEnabled(this.transformActive);
                                rend.rotate(360 - this.rotation);
                                Orientation.changed = false;
                            }
                        }
                    }
                    // Zoom above 1 scales the map drawing up; the matching 1/zoom below restores
                    // the scale before the overlays.
                    if (zoom > 1) {
                        rend.setEnabled(this.transformActive);
                        rend.scale((float) zoom);
                    }
                }
                // 2.5D (keepLightOn, set by the toolbar's 3D icon) as MapView2 draws it
                boolean nn = GuiMaster.hasPerspective && GuiMaster.keepLightOn && getMode() == 1;
                if (nn) {
                    ViewTransform.applyPerspective(g);
                }
                // When the engine cannot prepare, the animator image is painted instead.
                if (!bi.prepare(g)) {
                    if (this.logoLayer.animator != null) {
                        this.logoLayer.animator.paint(g);
                    }
                    if (nn) {
                        ViewTransform.restorePerspective(g);
                    }
                }
                if (rend != null && zoom > 1) {
                    rend.scale(1.0f / zoom);
                }
                // Overlays are drawn in order: guidance route, auto track, POIs, guidance
                // selection, reticle, destination text, rectangle tool and edge mask.
                if (bi.isReady()) {
                    boolean isTracking = this.guidance.isDone();
                    boolean painted;
                    if (isTracking) {
                        painted = this.guidance.paintRoute(g, false, stx, sty);
                    } else {
                        painted = false;
                    }
                    // While tracking the auto track is drawn as a plain route; otherwise it is
                    // drawn with its marker.
                    if (this.routeOverlay != null && this.routeOverlay.isDone()) {
                        if (navi) {
                            this.routeOverlay.paintRoute(g, false, stx, sty);
                        } else {
                            this.routeOverlay.paintWithMarker(g, stx, sty);
                        }
                    }
                    // POIs are hidden while guidance is active.
                    if (this.overlay != null && this.overlay.isDone() && !this.guidance.isActive()) {
                        this.overlay.drawPois(g, stx, sty);
                    }
                    if (painted) {
                        this.guidance.paintSelection(g);
                        // The heading follows the guidance bearing plus 90, modulo 360: a bearing
                        // of 300 gives 30. Without an arrow it is -1; without a painted route it
                        // is the true heading, or 0 in orientation mode 0.
                        this.lastHeading = !this.guidance.noArrow ? (this.guidance.bearing + 90) % 360 : -1;
                        if (!this.guidance.manual) {
                            drawReticle = navi;
                        }
                    } else {
                        this.lastHeading = Orientation.mode == 0 ? 0 : Orientation.getTrueHeading();
                        drawReticle = navi;
                    }

                    if (drawReticle) {
                        ReticlePane paneReticlePane = this.routeDrawer;
                        // With a painted guidance route, the reticle is drawn without its center
                        // point.
                        if (isTracking && painted) {
                            paneReticlePane.drawWithoutCenterPoint(g);
                        } else {
                            paneReticlePane.prepare(g);
                        }
                    }
                    if (this.destination != null) {
                        // The cast applies to the distance, which is then divided by 10 in
                        // integers and by 100.0: 12345 gives 12.34 in the text.
                        String text = "Zielpunkt in " + String.valueOf((int) this.destination.distanceTo(getCenter()) / 10 / 100.0) + "km";
                        this.logo.showText(text, 1);
                    }
                    if (this.markerHandler.isDone()) {
                        this.markerHandler.prepare(g);
                    }
                    bi.drawEdgeMask(g);
                    if (nn) {
                        ViewTransform.restorePerspective(g);
                    }
                    MapLayer2.edgeFlag = true;
                } else if (nn) {
                    ViewTransform.restorePerspective(g);
                }
            } else {
                this.logoLayer.prepare(g);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.logErrorWithCause("0061 Map paint failed!", e);
        }
    }

    @Override
    public boolean keyReleased(int state) {
        cancelZoom();
        return true;
    }

    /**
     * Without an engine the key is not handled; during an engine animation or while busy it is
     * consumed. Game action 8 goes to locked guidance, or else opens the selected POI. Other
     * actions scroll the engine.
     */
    @Override
    public boolean keyPressed(int state) {
        if (this.mapEngine == null) {
            return false;
        } else if (!this.mapEngine.isAnimating()) {
            if (this.busy) {
                return true;
            }

            boolean gothic = true;
            int state2 = canvas.getGameAction(state);
            this.inputHandler.onKeyUp(state2, state);

            if (state2 != 8) {
                int ctel = this.mapEngine.computeScroll(state2, state);
                // A positive scroll result updates the panel's center, and any non-negative result
                // consumes the key.
                if (ctel > 0) {
                    this.logo.setCenter(getCenter());
                }
                if (ctel >= 0) {
                    return true;
                }
                return false;
            } else if (isLocked()) {
                this.guidance.scaleCoord(state2, state);
                return gothic;
            } else {
                gothic = isTracking2();
                return gothic;
            }
        } else {
            return true;
        }
    }

    /**
     * Opens the selected POI's details when the overlay exists and is done; otherwise false.
     */
    @Override
    public boolean isTracking2() {
        return this.overlay != null && this.overlay.isDone() ? this.overlay.openSelectedDetails() : false;
    }

    /**
     * Engine zoom level, or 1 before an engine exists.
     */
    @Override
    public int getMode() {
        return this.mapEngine != null ? this.mapEngine.getZoomLevel() : 1;
    }

    /**
     * Passes one zoom level to every component. It needs the engine and all overlays, which exist
     * only after the first load.
     */
    @Override
    public void setScale(int scale) {
        this.logo.setScale((float) scale);
        this.mapEngine.setZoomLevel(scale);
        this.guidance.setZoomLevel(scale);
        this.routeOverlay.setZoomLevel(scale);
        this.overlay.setZoomLevel(scale);
        this.inputHandler.startDelayed(scale);
        this.markerHandler.setZoomLevel(scale);
    }

    /**
     * Stops a running view through resetState and cancels the zoom timer whether or not the view
     * was running.
     */
    @Override
    public void toggleMode() {
        if (!this.paused) {
            this.paused = true;
            resetState();
            requestRepaint();
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.zoomTask = null;
        }
    }

    /**
     * A collected layer also stops its map and timer.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        toggleMode();
    }

    @Override
    public int getRank() {
        return 1;
    }

    @Override
    public String toString() {
        return "MapLayer2D";
    }

    /**
     * The default is true unless DeviceInfo.isVendor(9) holds. The setting is registered with this
     * object as listener and applied once at once.
     */
    private void initAutoPosition() {
        String value = "" + !DeviceInfo.isVendor(9);
        Settings2.getInstance().register("auto position mode", value, new SettingDefinition(16, 2, 2, "Auto-Position",
                "Wenn aktiv, wird nach einer 16s ohne Benutzer-Interkation das Fadenkreuz aktiviert und die Karte mit der aktuellen Position mitgeführt.", SettingDefinition.defaultOptions, this));
        onMessage("auto position mode");
    }

    /**
     * The input handler is updated for any message; the flag is re-read only for the auto-position
     * key.
     */
    @Override
    public void onMessage(String value) {
        if (value.equals("auto position mode")) {
            this.autoPosition = Settings2.getInstance().getBoolean("auto position mode");
        }
        this.inputHandler.setAutoPosition(this.autoPosition);
    }

    @Override
    public void clearRoute() {
    }

    @Override
    public void refreshView() {
    }

    /** The POIs changed: the overlay reloads those in view and the map is redrawn. */
    @Override
    public void recenter() {
        if (this.overlay != null) {
            this.overlay.applyAnchor();
        }
        requestRepaint();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast checks nothing, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /** While another panel (3D) is in use, the 2D map leaves the canvas. */
    @Override
    public void pause() {
        removeFromCanvas();
    }

    @Override
    public void resume() {
        addToCanvas();
    }
}
