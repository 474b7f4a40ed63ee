package unnamed;

/**
 * Verwaltet die POI's (für eine Karte). Dazu zählen
 * die POI's, die aus Tracks genommen werden und die POI's in der aktuellen
 * Ansicht.
 */
public class PoiManager implements Animator, Callback {
	
	private static PoiManager instance;
	
	/**
	 * Cache, um zu erkennen, ob sich der Track ändert.
	 * Ändert sich der Track, wird die POI-Liste neu generiert.
	 */
	private MapView mapLayer;
	private Track lastRoute;
	private int lastRouteIndex;
	private MapDescriptor lastPois;
	private Track lastWaypoints;
	private int lastWaypointIndex;
	/**
	 * Action codes are 1 remove, 2 add, 3 reload, 4 redraw, and onAction dispatches on params[0].
	 */
	private PoiAction refreshAction = new PoiAction(this, new Object[] { new Integer(3) });
	private PoiAction addAction = new PoiAction(this, new Object[] { new Integer(4) });
	private TrackPathBuilder poiCache = new TrackPathBuilder();
	/**
	 * Die POI's, die aktuell in der Anzeige sichtbar sind.
	 */
	private Track visiblePois = new Track(true, null);
	
	/**
	 * Einstellung für die Suche von POI's in der Nähe der aktuellen Kartenposition.
	 */
	private int searchRadius = 10000;
	private int waypointCounter = 0;
   private PoiFileStorage poiStorage;
	
	public PoiManager() {
	   try {
         poiStorage = new PoiFileStorage(AppHolder.getApp().loadText("pois"));
      } catch (Exception e) {
         AppLog.logError("ERROR: Creating Global Poi Storage! " + e);
      }
	}
	
	public void onAction(Object anything) {
		Object[] params = (Object[]) anything;
		int action = 0;
		try {
			action = ((Integer) params[0]).intValue();
			switch (action) {
			case 1: {
				// POI entfernen
				removePoiFromStorage((TrackPoint) params[1]);
				// A redraw is queued even though removePoiFromStorage already reloaded the list.
				GuiMaster.postRunnable(this.addAction);
				if (this.mapLayer == null) {
					this.mapLayer = AppHolder.getApp().getMapView();
					if (this.mapLayer != null) {
						this.mapLayer.recenter();
					}
				} else {
					this.mapLayer.recenter();
				}
				if (params[2] != null) {
					GuiMaster.postRunnable((Runnable) params[2]);
				}
			}
				break;
			case 2: {
				// POI hinzufügen
				addPoiInternal((TrackPoint) params[1]);
				if (params[2] != null) {
					GuiMaster.postRunnable((Runnable) params[2]);
				}
			}
				break;
			case 3: {
				// POIs neu laden
				boolean listChanged = this.lastPois == null;
				int lastPoiCount = this.visiblePois.getSegments().size();
				reloadPois();
				listChanged = listChanged || (lastPoiCount != this.visiblePois.getSegments().size());
				if (listChanged) {
					GuiMaster.postRunnable(this.addAction);
				}
			}
				break;
			case 4: {
				// Ansicht aktualisieren
				if (this.mapLayer == null) {
					this.mapLayer = AppHolder.getApp().getMapView();
					if (this.mapLayer != null) {
						this.mapLayer.recenter();
					}
				} else {
					this.mapLayer.recenter();
				}
			}
				break;
			}
		} catch (Exception e) {
			AppLog.logError("ERROR: Action " + action + " " + e);
		}
	}
	
	public Track getTimeline() {
		return this.visiblePois;
	}

	public void tick() {
		// Dropping the cached layer makes needsRefresh report a change, so the next refresh always
		// queues a reload.
		lastPois = null;
		refreshPois();
	}

	public void animateReverse(TrackPoint wp, Runnable onDone) {
		TaskExecutor.execute(new PoiAction(this, new Object[] {
				new Integer(1), wp, onDone }));
	}
	
	/**
	 * Stößt das Neuladen der POIs an, wenn sich Position, Track oder Ansicht geändert haben.
	 * @return Die aktuell sichtbaren POIs.
	 */
	public Track refreshPois() {
		App app = AppHolder.getApp();
		if (app == null || app.getMapView() == null || app.getRouteManager() == null) {
			return this.visiblePois;
		}
		MapView mapLayer = app.getMapView();
		SessionHandle session = AppHolder.getApp().getRouteManager();
		GeoPoint2 center = mapLayer.getCenter();
		Track route = session.getActiveTrack();
		MapDescriptor layer = mapLayer.getLayer();
		Track waypoints = session.getRecordingTrack();
		
		// This check runs on the caller's thread. The reload itself runs as refreshAction on
		// TaskExecutor.
		boolean needsQuery = (this.poiStorage != null && this.poiStorage.needsReload(center)) || needsRefresh(route, this.lastRoute, this.lastRouteIndex, layer)
				|| needsRefresh(waypoints, this.lastWaypoints, this.lastWaypointIndex, layer);
		if (needsQuery) { 
			TaskExecutor.execute(this.refreshAction);
		}
		return this.visiblePois;
	}
	
	public void animate(TrackPoint wp, Runnable onDone) {
		// - die Anzeigeliste gleich mit aktualisieren (before the add task, whose reload then
		// replaces the list, so the point is listed once):
		this.visiblePois.getSegments().add(wp);
		TaskExecutor.execute(new PoiAction(this, new Object[] {
				new Integer(2), wp, onDone }));
	}
	
	/**
	 * Startet den Dialog zum Anlegen eines neuen Punktes.
	 */
	public void enqueue(Runnable onDone) {
		TrackManagementDialog.showAddPointDialog((TrackManagementDialog) null, onDone);
	}
	
	public boolean isAnimating(TrackPoint wp) {
		return PoiDrawingPane.openDetails(wp);
	}
	
	private boolean removePoiFromStorage(TrackPoint wp) {
		boolean found = this.poiStorage.removePoi(wp);
		reloadPois();
		return found;
	}

	private void addPoiInternal(final TrackPoint wp) {
		if (!wp.hasInfo()) {
			this.waypointCounter++;
			wp.parseInfo("Wegpunkt " + this.waypointCounter);
		}
		SessionHandle session = AppHolder.getApp().getRouteManager();
		Track recordTrack = session.getRecordingTrack();
		if (recordTrack != null) {
			// While recording, the waypoint is added to the recording track instead of the global
			// storage.
			recordTrack.addPoint((GeoPoint2) wp);
		} else {
			// Waypoint global hinzufügen:
			this.poiStorage.addPoi(wp);
		}
		reloadPois();
	}
	
	/**
	 * Reports a change unless the layer equals the cached one and the segment count, or the
	 * null-ness, of the track is unchanged.
	 */
	public boolean needsRefresh(Track route, Track lastRoute, int lastRouteIndex,
			MapDescriptor layerPois) {
		boolean routeChanged = true;
		// Sobald sich Ansicht geändert hat:
		if (layerPois != null && layerPois == this.lastPois) {
			if (lastRoute != null && route != null) {
				routeChanged = route.getSegments().size() != lastRouteIndex;
			} else {
				routeChanged = route != lastRoute;
			}
		}
		return routeChanged;
	}
	
	/**
	 * Baut die Liste der sichtbaren POIs neu auf, wenn sich Position, Track,
	 * Recording Track oder Ansicht geändert haben.
	 * @return Die sichtbaren POIs.
	 */
	private Track reloadPois() {
		try {
			App app = AppHolder.getApp();
			if (app == null) {
				return this.visiblePois; 
			}
			MapView mapLayer = app.getMapView();
			if (mapLayer == null) {
				return this.visiblePois;
			}
			GeoPoint2 center = mapLayer.getCenter();
			Track route = AppHolder.getApp().getRouteManager().getActiveTrack();
			MapDescriptor layer = mapLayer.getLayer();
			Track waypoints = AppHolder.getApp().getRouteManager().getRecordingTrack();
			
			// Neu holen, wenn sich der Track, der Recording Track (für Waypoints) oder die Ansicht geändert hat:
			if (!(this.poiStorage.needsReload(center) || needsRefresh(route, this.lastRoute, this.lastRouteIndex, layer)
									|| needsRefresh(waypoints, this.lastWaypoints, this.lastWaypointIndex, layer)))
							{
				return this.visiblePois;
			}
			
			// Update the cache before building the list, so a failed build is not retried until
			// something changes again.
			this.lastRoute = route;
			this.lastRouteIndex = this.lastRoute == null ? 0 : this.lastRoute.getSegments().size();
			this.lastPois = layer;
			this.lastWaypoints = waypoints;
			this.lastWaypointIndex = this.lastWaypoints == null ? 0 : this.lastWaypoints.getSegments().size();
			PointList allPoints = new PointList();
			
			this.visiblePois.setProjection(layer);
			
			// Zuerst die Marker und Punkte des aktiven Tracks hinzufügen:
			if (route != null) {
				copyPois(route, allPoints);
				PointList segs = route.getSegments();
				Object[] wps = segs.toArray();
				int n = segs.size();
				for (int i = 0; i < n; i++) {
					allPoints.add(wps[i]);
				}
			}
			if (waypoints != null) {
				PointList segs = waypoints.getSegments();
				Object[] wps = segs.toArray();
				int n = segs.size();
				for (int i = 0; i < n; i++) {
					allPoints.add(wps[i]);
				}
			}
			
			// searchRadius is passed as the zoom argument, and findEdge uses it as a maximum
			// distance.
			this.poiStorage.loadAround(center, this.searchRadius, allPoints);
			int n = allPoints.size();
			Object[] ops = allPoints.toArray();
			for (int i = 0; i < n; i++) {
				this.visiblePois.projectPoint((TrackPoint) ops[i]);
			}
			this.visiblePois.setSegments(allPoints);
		} catch (Exception e) {
			AppLog.logError("ERROR: getPois(...) " + e);
			e.printStackTrace();
		}
		return this.visiblePois;
	}
	
	/**
	 * Kopiert alle Marker des Tracks in die Zielliste target. Der erste Marker
	 * erhält dabei gegebenenfalls den Dokumentverweis des Tracks.
	 * @param source
	 * @param target
	 */
	private static void copyPois(Track source, PointList target) {
		Object[] points = source.markers.toArray();
		int n = source.markers.size();
		if (n > 0) {
			TrackPoint start = ((TrackPoint) points[0]);
			// A document link is added to the first marker only if it is not already a document.
			// The change goes into the copied array, not into the track's marker list.
			if (!start.isDocument()) {
				String doc = source.getMeta().getOrEmpty("doc");
				if (doc != null && doc.length() > 0) {
					String s = "doc=" + doc + ";";
					points[0] = new TrackPoint(start, s + start.getDescription(), source.getName());
				}
			}
			for (int i = 0; i < n; i++) {
				target.add(points[i]);
			}
		}
	}

	/**
	 * Setzt die Sigleton-Instanz zurück.
	 */
	public static void resetInstance() {
		instance = null;
	}
	
	public static PoiManager getInstance() {
		if (instance == null) {
			instance = new PoiManager();
		}
		return instance;
	}
}
