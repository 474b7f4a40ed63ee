package unnamed;

/**
 * Ein Pane, welches ein Symbol aller POIs anzeigt
 */
public class PoiDrawingPane extends MapLayer2 implements Callback, TextListener {
    private boolean infoShown;
    private int distanceSq;

    private BitmapImage poiIcon;
    private BitmapImage poiSelectedIcon;
    private int iconOffsetX, iconOffsetY;
    protected PointList waypoints;
    protected Track source;

    protected int[] tempPoint = new int[2];
    private int lastIndex = -1;
    protected int selectedIndex = -1;
    protected int[] screenPoint = new int[2];
    protected TrackPathBuilder dataBuffer = new TrackPathBuilder();
    private Object detailsHandle = null;
    private boolean useGps = true;

    public PoiDrawingPane() {
        try {
            setActive(true);
            Settings2.getInstance().register("wpt.show_distance", "300",
                    new SettingDefinition(4, 3, 2,
                            "Wegpunkt Markier-Distanz (Meter)", "Der nächste Wegpunkt der näher als diese eingestellte Entfernung ist wird markiert und sein Titel in der Info-Zeile angezeigt", SettingDefinition.defaultOptions, this));
            onMessage("wpt.show_distance");
        } catch (Exception e) {
            AppLog.logError("PoiDrawingPane creation failed " + e);
        }
    }

    /* Settings Listener */
    @Override
    public void onMessage(String msg) {
        // The setting is kept squared so it can be compared with squared distances without taking
        // a square root. Example: 300 metres gives 90000.
        this.distanceSq = Settings2.getInstance().getInt(msg);
        this.distanceSq *= this.distanceSq;
    }


    public synchronized void onUpdate(MapDescriptor map) {
        if ((map != null) && (this.source != null))
            applyAnchor();
    }

    public void setUseGps(boolean usesGps) {
        this.useGps = usesGps;
    }

    private TrackPoint getSelectedPoi() {
        // The index is checked against the current list size, because the list can shrink after a
        // selection.
        return selectedIndex >= 0 && waypoints.size() > selectedIndex ? (TrackPoint) waypoints.elementAt(selectedIndex) : null;
    }

    @Override
    public synchronized void applyAnchor() {
        PoiManager pm = PoiManager.getInstance();
        if (useGps) {
            // With GPS on, a fresh POI list is fetched. Otherwise the current source is re-applied
            // so the selection is evaluated again for the new view.
            setSource(pm.refreshPois());
        } else {
            setSource(source);
        }
    }

    /**
     * Setzt neue waypoints auf die Grundlage des neuen Maps und welche in der Nähe sind.
     *
     * @param aSource ist eine track instanz mit den aktuellen waypoints in der nähe der aktuellen map.
     */
    public void setSource(Track aSource) {
        source = aSource;
        EventBus eventBus = AppHolder.getApp().getEventBus();
        if (source != null) {
            waypoints = source.getSegments();
            int min = Integer.MAX_VALUE;
            int size = waypoints.size();
            int index = -1;
            // This is a linear search for the POI closest to the view centre, in grid coordinates.
            // On ties, the first POI found wins.
            for (int i = 0; i < size; i++) { // see if we have pois nearby.
                TrackPoint tp = (TrackPoint) waypoints.elementAt(i);
                int d = MathUtil.squaredDistance(getScreenX() + halfWidth,
                        getScreenY() + halfHeight, tp.gridX, tp.gridY);
                if (d < min) {
                    min = d;
                    index = i;
                }
            }
            if (index >= 0) { // selected a poi?
                // isNear() can itself clear selectedIndex while scrolling.
                if (isNear(min)) { // yes, we're near
                    selectedIndex = index;
                    TrackPoint selected = getSelectedPoi();
                    // The distance is rounded to the nearest 10 m. Example: 1234.6 becomes 1230.
                    // Above 1000 it is shown in km, e.g. " (1.23km)".
                    int dist = (int) (AppHolder.getApp().getMapView().getCenter().distanceTo(selected) / 10d + 0.5) * 10;
                    String distance = (dist > 1000) ? (" (" + dist / 1000d + "km)") : (" (" + dist + "m)");
                    if (eventBus != null) {
                        eventBus.publish(selected.getDescription() + distance, 1);
                        infoShown = true;
                    }
                    String url = getSelectedPoi().getDocName();
                    // An earlier "Details..." entry is dropped before a new one is posted, so at
                    // most one handle is kept.
                    if (detailsHandle != null) {
                        AppHolder.getApp().getEventBus().isPending(detailsHandle);
                        detailsHandle = null;
                    }
                    if (url != null && eventBus != null) { // does it have a doc?
                        detailsHandle = eventBus.post("Details...", "poi.png", this, null);
                    }
                } else {
                    selectedIndex = -1;
                }
            } else {
                selectedIndex = -1;
            }
        } else {
            // clear memory
            waypoints = null;
            selectedIndex = -1;
        }
        // The info line and the details entry are cleared only if they were set and nothing is
        // selected any more.
        if (selectedIndex < 0 && eventBus != null) {
            if (infoShown) {
                eventBus.publish(null, 1);
                infoShown = false;
            }
            if (detailsHandle != null) {
                eventBus.isPending(detailsHandle);
                detailsHandle = null;
            }
        }
    }

    @Override
    public boolean prepare(Graphics g) {
        return drawPois(g, -1, -1);
    }

    /**
     * Zeichnet alle PoI symbole auf die Map, wenn Waypoints bekannt sind.  Benutzt das PoI Symbol "poi.png",
     * das selektierte Symbol kommt von "poi_selected.png".
     * Wenn das Icon nicht geladen werden kann, dann werden Symbole aus MapSymbols verwendet.
     *
     * @param g ist das Graphics Objekt
     * @param offsetX ist das X der View Origin
     * @param offsetY ist das Y der View Origin
     */
    public synchronized boolean drawPois(Graphics g, int offsetX, int offsetY) {
        // If the source's point list has been replaced, the selection is recomputed first. This
        // is skipped while no source is set.
        if (source != null && waypoints != source.getSegments()) // is the source changed?
            setSource(source);
        // -1 is the marker for "use the current screen origin"; prepare() passes it in.
        if (offsetX == -1) {
            offsetX = getScreenX();
            offsetY = getScreenY();
        }
        if (waypoints != null) {
            try {
                int size = waypoints.size();
                if (size == 0)
                    return false;

                Object[] points = waypoints.toArray();
                ViewTransform.setAntiAliasFlag(g, true);
                g.setColor(-1);
                TrackPoint selected = null;
                // The selection is compared by identity, so a stale index past the end selects
                // nothing.
                if (selectedIndex >= 0 && selectedIndex < size)
                    selected = (TrackPoint) points[selectedIndex];
                for (int i = 0; i < size; i++) {
                    TrackPoint poi = (TrackPoint) points[i];
                    if (selected == poi) // is the selectedIndex the same as poi drawn?
                        drawPoi(g, true, selected.gridX - offsetX, selected.gridY - offsetY);
                    else
                        drawPoi(g, false, poi.gridX - offsetX, poi.gridY - offsetY);
                }
            } catch (Exception e) {
                return false;
            } finally {
                ViewTransform.setAntiAliasFlag(g, false);
            }
        }
        // This returns false even after a successful draw.
        return false;
    }

    /**
     * Zeichnet einen POI in normaler oder markierter Weise, innerhalb der Rotation des Objects.
     */
    private void drawPoi(Graphics g, boolean selected, int x, int y) {
        screenPoint[0] = x;
        screenPoint[1] = y;
        boolean isRenderer = (g instanceof Renderer);
        applyOrientation(screenPoint);
        x = screenPoint[0];
        y = screenPoint[1];
        // The icons are loaded lazily on the first draw. Bitmap icons are anchored at their bottom
        // centre, while the fallback symbols are anchored at their centre.
        if (poiIcon == null) {
            poiIcon = ImageLoader.getIcon("poi.png");
            poiSelectedIcon = ImageLoader.getIcon("poi_selected.png");
            if (poiIcon == null) {
                poiIcon = MapSymbols.ringImage;
                poiSelectedIcon = MapSymbols.dotImage;
                iconOffsetX = poiIcon.getImageWidth() / 2;
                iconOffsetY = poiIcon.getImageHeight() / 2;
            } else {
                iconOffsetX = (poiIcon.getImageWidth() / 2) - 1;
                iconOffsetY = poiIcon.getImageHeight();
            }
        }
        ViewTransform.moveTo(g, x, y);
        if (selected)
            g.drawImage(poiSelectedIcon, x - iconOffsetX, y - iconOffsetY, 20);
        else
            g.drawImage(poiIcon, x - iconOffsetX, y - iconOffsetY, 20);
        ViewTransform.flushGraphics(g);
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * Ueberprüfen, ob der Punkt näher als die eingestellte Distanz entfernt ist.  Quadrat distance d
     * ist die Distanz*Distanz zwischen current view und den POIs. scrollstep und currentmap sind auch getestet.
     *
     * @param d ist die Distanz
     * @return boolean über Erfolg oder Nichterfolg
     */
    private boolean isNear(int d) {
        if (MapLayer2.scrollStep != 0) { // are we scrolling.
            selectedIndex = -1;
            return false; // don't show when scrolling.
        }
        double s = 1.0;
        if (currentMap != null) // get the scale.
            s = currentMap.getInfo().scale;
        // The squared distance is scaled by the projection scale squared. Example: scale 2 turns d
        // = 100 into 400.
        d = (int) (s * (d * s));
        return d <= distanceSq;
    }

    /**
     * Testet ob ein Klick auf Gerätekoordinaten nahe an den Koordinaten des selektierten Waypoints liegt.  Liegt die
     * Distanz innerhalb der minimalen Menüeintragshöhe, wird true returned, ansonsten false.
     *
     * @param x ist die X Koordinate
     * @param y ist die Y Koordinate
     * @return true, wenn der selektierte Waypoint getroffen wurde
     */
    public boolean isSelectedPoiAt(int x, int y) {
        boolean scaling = false;
        TrackPoint selected = getSelectedPoi();
        if (selected != null) { // is there a selection, only check that one.
            // Device coordinates are compared with the selected POI relative to the screen origin.
            // The hit radius is the minimum menu item height.
            int d = MathUtil.squaredDistance(x, y, selected.gridX - getScreenX(), selected.gridY -
                            getScreenY());
            int buttonSize = MenuItem4.getMinItemHeight();
            if (d < buttonSize * buttonSize) {
                scaling = true; // the selection was touched.
            }
        }
        return scaling;
    }

    /**
     * Versuchen, die Details einer POI Datei über den WaypointOpener zu öffnen.  Wenn es einen Fehler gibt, wird er
     * gemeldet.
     *
     * @param selected ist der selektierte POI
     * @return boolean über Erfolg oder Nichterfolg
     */
    public static boolean openDetails(TrackPoint selected) {
        final int TOP = 2;
        final int MID = 1;
        if (selected != null) {
            try {
                String details = selected.getDocName();
                if (details != null) {
                    String ti = selected.getInfo().name;
                    // If the path contains no slash, lastIndexOf returns -1 and substring throws;
                    // the catch below logs that.
                    int slash = ti.lastIndexOf('/'); // find slash.
                    ti = StringUtil.normalizePath(ti.substring(0, slash)); // read path.
                    int regionInfoHint = MID;
                    // A POI in the upper half of the view asks for the details to be placed with
                    // hint TOP, otherwise with hint MID.
                    if (selected.gridY - MapLayer2.anchorY < MapLayer2.viewHeight / 2)
                        regionInfoHint = TOP;
                    WaypointOpener.open(ti + details, regionInfoHint, null, "");
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                AppLog.logErrorWithCause("0150 Öffnen des Waypoint Dokuments fehlgeschlagen!", e);
            }
        }
        return false;
    }

    // Öffnen der Details des selektierten POIs.
    public synchronized boolean openSelectedDetails() {
        return openDetails(getSelectedPoi());
    }

    @Override
    public void onAction(Object o) {
        openSelectedDetails();
    }
}
