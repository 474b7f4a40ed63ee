/*
 * Draws a Track on the map as a line with point markers, a selection ring or cursor range, and
 * optional highlight and pen icon. applyAnchor fills items with the points to draw, either from
 * the route directly when ViewTransform is enabled or by clipping through TrackPathBuilder.
 * paintRoute reruns it when the route's point count changes or a marker draw is requested. Each
 * point's grid position is made relative to the view origin and passed through applyOrientation
 * before drawing. setRoute, setZoomLevel and several paint conditions reset the cached path, so
 * the next paint rebuilds it.
 */
package unnamed;

/**
 * Map layer that draws a Track as a polyline with markers. When ViewTransform is enabled, the drawn
 * path is cached in a PathPainter and reused across paints.
 */
public class RouteOverlay extends MapLayer2 {
    public Track route;
    protected boolean penMode;
    protected boolean active;
    protected boolean enabled;
    public boolean translucent;
    protected boolean highlight;
    protected boolean debugWasOn;
    /**
     * Index of the selected point in the display points, -1 for none; secondaryIndex and
     * tertiaryIndex work the same way.
     */
    protected int primaryIndex;
    protected int secondaryIndex;
    /**
     * Inclusive index span drawn from the cursor when showRange is set and a selection is shown.
     */
    protected int rangeStart;
    protected int rangeEnd;
    /**
     * Screen position of the first point drawn in the latest full rebuild.
     */
    protected int anchorX2;
    protected int anchorY2;
    protected boolean showRange;
    protected boolean noArrow;
    protected boolean strictRoute;
    /**
     * Route point count when items was last rebuilt; a mismatch makes paintRoute call applyAnchor
     * again.
     */
    private int lastLength;
    /**
     * Path built during a rebuild in anti-aliased mode and reused by later paints until it is
     * reset.
     */
    private PathPainter trail;
    protected TrackPoint highlighted;
    protected int markerSize;
    protected int[] drawOffset = new int[2];
    protected int tertiaryIndex;
    /**
     * Two-element buffer reused for every point: it holds a point's offset from the view origin
     * and, after applyOrientation, its screen position.
     */
    protected int[] scratch;
    /**
     * Cursor x, y and a third value passed to navSymbol.draw; -1 in x means no cursor.
     */
    protected int[] cursor;
    /**
     * Points drawn by paintRoute; where they come from depends on ViewTransform, as applyAnchor
     * shows.
     */
    protected PointList items;
    public boolean trackingEnabled;
    /**
     * Entry 0 is the route line colour.
     */
    protected int[] colors;
    protected TrackPathBuilder renderer;
    protected MapScreen host;
    /**
     * The route's last point when the path was last extended to it; a different last point forces
     * a rebuild.
     */
    private TrackPoint lastFocus;
    /**
     * items size at the previous paint; a change forces a rebuild.
     */
    private int lastCount;

    /**
     * A failing settings read leaves trackingEnabled false; otherwise it is true only when
     * trk.navigation is 0.
     */
    public RouteOverlay(MapScreen mapScreen, int[] screenColors) {
        this.tertiaryIndex = -1;
        this.scratch = new int[2];
        this.cursor = new int[]{-1, -1, -1};
        this.colors = null;
        this.renderer = new TrackPathBuilder();
        this.lastFocus = null;
        this.lastLength = -1;
        this.host = mapScreen;
        this.items = new PointList();
        this.colors = screenColors;
        this.active = true;

        try {
            this.trackingEnabled = Settings2.getInstance().getInt("trk.navigation") == 0;
        }
        catch(Exception e) {
        	// ignore
        }
    }

    /**
     * Reprojects the route, then runs setRoute on it to clear selection and caches before
     * applyAnchor refills items; nothing happens if either value is null.
     */
    public synchronized void updateRoute(MapDescriptor oms2d) {
        if(oms2d != null && this.route != null) {
            this.route.setProjection(oms2d);
            this.setRoute(this.route);
            this.applyAnchor();
        }

    }

    /**
     * Clears every selection index, the builder, the anchor, the cached path and the host marker.
     * A null track also deactivates the layer through the parent. Always returns false.
     */
    public synchronized boolean setRoute(Track track) {
        this.primaryIndex = -1;
        this.secondaryIndex = -1;
        this.tertiaryIndex = -1;
        this.highlighted = null;

        if(track != null) {
            this.route = track;
        }
        else {
            super.setActive(false);
            this.route = null;
        }

        // When ViewTransform is enabled, applyAnchor replaces items with the route's own list, so
        // items is only cleared when it is a local list.
        if(!ViewTransform.isEnabled()) {
            this.items.clear();
        }

        this.renderer.reset();
        this.anchorX2 = 0;
        this.anchorY2 = 0;
        if(this.trail != null) {
            this.trail.reset();
        }

        this.host.setMarker(0, 0);
        return false;
    }

    @Override
    public void setZoomLevel(int zoomLevel) {
        // Also discards the cached path so the next paint rebuilds it from the points.
        super.setZoomLevel(zoomLevel);
        if(this.trail != null) {
            this.trail.reset();
        }

    }

    @Override
    public void setActive(boolean setActive) {
        super.setActive(setActive);
        if(!setActive) {
            this.host.setMarker(0, 0);
        }

    }

    public synchronized void setSelectedIndex(int primaryIndex) {
        this.primaryIndex = primaryIndex;
    }

    public Track getRoute() {
        return this.route;
    }

    /**
     * Looks the index up in the route's display points rather than in items, and returns null when
     * the index is unset or past the end.
     */
    public synchronized TrackPoint getSelected() {
        if(this.route != null && this.primaryIndex != -1) {
            PointList trackPoints = this.route.getDisplayPoints();
            if(trackPoints.size() > this.primaryIndex) {
                return (TrackPoint)trackPoints.get(this.primaryIndex);
            }
        }

        return null;
    }

    @Override
    public synchronized void applyAnchor() {
        if(this.route != null) {
            if(ViewTransform.isEnabled()) {
                this.items = this.route.getDisplayPoints();
            }
            else {
                // Records the count even when it is zero, so paintRoute can tell when a rebuild is
                // needed.
                this.lastLength = this.route.getPointCount();
                if(this.lastLength > 0) {
                    int centerX = getScreenX();
                    int centerY = getScreenY();

                    // The window given to the builder depends on Orientation: in modes other than
                    // 0 and 3 it is widened on x and narrowed on y by half the difference of the
                    // view sides. For a 480 by 800 view the offset is 160, so x spans centerX-160
                    // to centerX+640 and y spans centerY+160 to centerY+640.
                    int offset;
                    if(Orientation.mode == 0 || Orientation.mode == 3) {
                        offset = 0;
                    }
                    else if(viewWidth > viewHeight) {
                        offset = (viewWidth - viewHeight) / 2;
                    }
                    else {
                        offset = (viewHeight - viewWidth) / 2;
                    }

                    this.renderer.draw(this.route, centerX - offset, centerX + viewWidth + offset, centerY + offset, viewHeight + centerY - offset, this.items, this.drawOffset);
                }
            }
        }

    }

    @Override
    public boolean prepare(Graphics graphics) {
        // Paints at the layer's own screen position without forcing a rebuild.
        return this.paintRoute(graphics, false, -1, -1);
    }
    
    /**
     * Reports whether the route has a new last point since the path was last extended to one; it
     * reads route, so it needs a non-null route.
     */
    private boolean focusChanged() {
        if(this.active) {
            TrackPoint last = this.route.getLastPoint();
            if(this.active && last != null && this.lastFocus != last) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws nothing until isDone holds, and xPos or yPos of -1 stand for the layer's screen
     * position. It returns true in one case only: a selection is visible, the cursor is set with
     * showRange, navSymbol exists and noArrow, strictRoute and penMode are all clear. Every other
     * path returns false.
     */
    public synchronized boolean paintRoute(Graphics g, boolean isDrawingMarker, int xPos, int yPos) {
        if (!isDone()) {
        	return false;
        }
        
        if (this.route != null) {
	        int size = this.route.getPointCount();
	        if (size != 0) {
	            if (this.host != null) {
	                if (isDrawingMarker || this.lastLength != size) {
	                    this.applyAnchor();
	                    lastLength = size;
	                }
	            }
	
	            // The list is copied to an array so the indices below resolve against one fixed
	            // set of points; an empty set returns before the colour is changed.
	            PointList displayPoints = this.items;
	            size = displayPoints.size();
	            
	            Object[] obj = displayPoints.toArray();
	            if (size == 0) {
	            	return false;
	            }
	            
	            int nPoints = obj.length;
	            TrackPoint selectedPoint = null;
	            TrackPoint thirdPoint = null;
	            TrackPoint secondPoint = null;
	            
	            // An index past the end of the points just leaves its point unset.
	            if (this.primaryIndex >= 0 && nPoints > this.primaryIndex) {
	            	selectedPoint = (TrackPoint)obj[this.primaryIndex];
	            }
	
	            if (this.tertiaryIndex >= 0 && nPoints > this.tertiaryIndex) {
	                thirdPoint = (TrackPoint)obj[this.tertiaryIndex];
	            }
	
	            if (this.secondaryIndex >= 0 && nPoints > this.secondaryIndex) {
	                secondPoint = (TrackPoint)obj[this.secondaryIndex];
	            }
	
	            TrackPoint previous = null;
	            int cx = 0;
	            int cy = 0;
	            TrackPoint current = null;
	
	            // Half the icon size, subtracted to centre icons on a point.
	            int start = MapSymbols.getIconSize() / 2;
	            boolean isSelectedEnabled = false;
	            boolean isFirst = true;
	            
	            int maxX = viewWidth - 4;
	            int maxY = viewHeight - 4;
	            int penSize = MapSymbols.penSize;
	            int pointOffset = penSize / 2;
	            int baseColor = this.colors[0];
	
	            // The value returned here is handed back to scaleToInt later to restore the
	            // graphics state.
	            int scale = ViewTransform.scaleToInt(g, penSize);
	            ViewTransform.setAntiAliasFlag(g, true);
	            boolean isAntiAliased = ViewTransform.isEnabled();
	            
	            if (xPos == -1) {
	                xPos = this.getScreenX();
	            }
	
	            if (yPos == -1) {
	                yPos = this.getScreenY();
	            }
	
	            int baseColorValue = g.getColor();
	            g.setColor(baseColor);
	            
	            boolean isRendererGraphics = g instanceof Renderer;
	            TrackPoint firstPoint = (TrackPoint)obj[0];
	            scratch[0] = firstPoint.gridX - xPos;
	            scratch[1] = firstPoint.gridY - yPos;
	            
	            // The first point's screen position is the anchor for translating the cached path;
	            // if applyOrientation reports it as outside, a rebuild is forced.
	            boolean outside = this.applyOrientation(scratch);
	            
	            // The cached path is dropped when keepLightOn is on or was on last time, when pen
	            // mode is active, when the point count changed, or when the route has a new last
	            // point.
	            if (GuiMaster.keepLightOn || this.debugWasOn || outside || this.penMode || this.lastCount != size || this.focusChanged()) {
	                if (this.trail != null) {
	                    this.trail.reset();
	                }
	
	                this.debugWasOn = GuiMaster.keepLightOn;
	            }
	            
	            this.lastCount = size;
	            int firstX = this.scratch[0];
	            int firstY = this.scratch[1];
	
	            // Reuse happens only with ViewTransform enabled; the selection then counts as
	            // visible whenever a selected point exists, without the per-point test below.
	            if (isAntiAliased && this.trail != null && !this.trail.isEmpty()) {
	                // Reuse the cached path, shifted to the current position
	                g.setColor(baseColor);
	                this.trail.applyEffect(1, g);
	                this.trail.translate(g, firstX, firstY);
	                this.trail.applyEffect(0, g);
	                isSelectedEnabled = selectedPoint != null;
	            }
	            else {
	                for(int idx = 0; idx < size; ++idx) {
	                    current = (TrackPoint)obj[idx];
	                    int cx2 = 0;
	                    int cy2 = 0;
	
	                    // A null entry takes the previous point's place, so the line carries on
	                    // across it.
	                    if(current != null) {
	                        boolean hasInfo = current.info != null;
	                        // A command point with gridX at or below zero breaks the line, so the
	                        // next point starts a new segment; other command points move the pen
	                        // to their position.
	                        if(hasInfo && current.isCommand()) {
	                            if(current.gridX <= 0) {
	                                previous = null;
	                                continue;
	                            }
	
	                            this.scratch[0] = current.gridX - xPos;
	                            this.scratch[1] = current.gridY - yPos;
	                            this.applyOrientation(this.scratch);
	                            cx = this.scratch[0];
	                            cy = this.scratch[1];
	                            if(isAntiAliased && !isFirst) {
	                                this.trail.moveTo(cx, cy);
	                            }
	                        }
	
	                        this.scratch[0] = current.gridX - xPos;
	                        this.scratch[1] = current.gridY - yPos;
	                        this.applyOrientation(this.scratch);
	                        cx2 = this.scratch[0];
	                        cy2 = this.scratch[1];
	                        // The first drawn point starts the path and records the anchor.
	                        if(isFirst) {
	                            isFirst = false;
	                            this.anchorX2 = cx2;
	                            this.anchorY2 = cy2;
	                            if(isAntiAliased) {
	                                if(this.trail == null) {
	                                    this.trail = new PathPainter();
	                                }
	                                else {
	                                    this.trail.reset();
	                                }
	
	                                this.trail.startPath(cx2, cy2);
	                            }
	                        }
	
	                        if(previous == null) {
	                            cx = cx2;
	                            cy = cy2;
	                            if(isAntiAliased) {
	                                this.trail.moveTo(cx2, cy2);
	                            }
	                        }
	
	                        // A segment is drawn only when the squared screen distance exceeds 8:
	                        // a step of (2,2) gives 8 and is skipped, while (3,0) gives 9 and is
	                        // drawn. cx and cy still move to the new point below, so the next
	                        // segment starts from here.
	                        boolean updatePosition = MathUtil.squaredDistance(cx2, cy2, cx, cy) > 8;
	                        if(updatePosition && previous != null) {
	                            // Direct drawing, or path drawing while keepLightOn is on, keeps
	                            // only segments with at least one end in view; otherwise every
	                            // segment goes into the path.
	                            if(GuiMaster.keepLightOn || !isAntiAliased) {
	                                if(isInView(previous, xPos, yPos)) {
	                                    if(isAntiAliased) {
	                                        this.trail.lineTo(cx2, cy2);
	                                    }
	                                    else {
	                                        ViewTransform.drawLine(g, cx, cy, cx2, cy2);
	                                    }
	                                }
	                                else if(isInView(current, xPos, yPos)) {
	                                    if(isAntiAliased) {
	                                        this.trail.moveTo(cx, cy);
	                                        this.trail.lineTo(cx2, cy2);
	                                    }
	                                    else {
	                                        ViewTransform.drawLine(g, cx, cy, cx2, cy2);
	                                    }
	                                }
	                            }
	                            else {
	                                this.trail.lineTo(cx2, cy2);
	                            }
	                        }
	
	                        // In strict mode only the selected point itself enables the ring;
	                        // otherwise the secondary point, or a point identical to the previous
	                        // one, also does.
	                        if(!isSelectedEnabled && selectedPoint != null && (!this.strictRoute && (selectedPoint == current || secondPoint == current || previous == current) || this.strictRoute && selectedPoint == current)) {
	                            isSelectedEnabled = true;
	                        }
	
	                        cx = cx2;
	                        cy = cy2;
	                        // While keepLightOn is on no point markers are drawn. Points with info
	                        // get the ring image only at the first or last index. Other points get
	                        // a square in pen mode, or a dot in direct mode where the segment was
	                        // too short to draw.
	                        if(!GuiMaster.keepLightOn) {
	                            if(!hasInfo || idx != 0 && idx != size - 1) {
	                                if(this.penMode) {
	                                    g.setColor(255);
	                                    g.fillRect(cx2 - 2, cy2 - 2, 6, 6);
	                                    g.setColor(baseColor);
	                                }
	                                else if(!updatePosition && !isAntiAliased) {
	                                    g.fillArc(cx2 - pointOffset, cy2 - pointOffset, penSize, penSize, 0, 360);
	                                }
	                            }
	                            else {
	                                g.drawImage(MapSymbols.ringImage, cx2 - start, cy2 - start, 20);
	                            }
	                        }
	                    }
	                    else {
	                        current = previous;
	                    }
	
	                    previous = current;
	                }
	
	                // Extends the path to the route's last point when that point is in view, and
	                // remembers it for focusChanged.
	                if(isAntiAliased && this.trail != null) {
	                    current = this.route.getLastPoint();
	                    if (current != null && this.isInView(current, xPos, yPos)) {
	                        this.scratch[0] = current.gridX - xPos;
	                        this.scratch[1] = current.gridY - yPos;
	                        this.applyOrientation(this.scratch);
	                        this.trail.lineTo(this.scratch[0], this.scratch[1]);
	                        this.lastFocus = current;
	                    }
	
	                    // A path whose segments were all skipped has no length: it is not drawn, and
	                    // reset so later paints do not translate it either.
	                    if(size > 1 && new android.graphics.PathMeasure(this.trail.path, false).getLength() > 0) {
	                        g.setColor(baseColor);
	                        this.trail.applyEffect(1, g);
	                        this.trail.drawTo(g);
	                        this.trail.applyEffect(0, g);
	                    }
	                    else if(this.trail != null) {
	                        this.trail.reset();
	                    }
	                }
	            }
	            
	            ViewTransform.scaleToInt(g, scale);
	            if(thirdPoint != null && this.isInView(thirdPoint, xPos, yPos)) {
	                this.scratch[0] = thirdPoint.gridX - xPos;
	                this.scratch[1] = thirdPoint.gridY - yPos;
	                this.applyOrientation(this.scratch);
	                g.drawImage(MapSymbols.dotImage, this.scratch[0] - start, this.scratch[1] - start, 20);
	            }
	            
	            if(this.highlighted != null && this.isInView(this.highlighted, xPos, yPos)) {
	                this.scratch[0] = this.highlighted.gridX - xPos;
	                this.scratch[1] = this.highlighted.gridY - yPos;
	                this.applyOrientation(this.scratch);
	                // Draws a filled circle twice the pen size across, centred on the highlighted
	                // point.
	                int diameter = penSize * 2;
	                ViewTransform.moveTo(g, this.scratch[0], this.scratch[1]);
	                g.setColor(MapSymbols.defaultColor | -16777216);
	                g.fillArc(this.scratch[0] - penSize, this.scratch[1] - penSize, diameter, diameter, 0, 360);
	                ViewTransform.flushGraphics(g);
	            }
	            
	            // isSelectedEnabled is only ever set when selectedPoint is non-null, so the else
	            // branch can read it.
	            if(isSelectedEnabled) {
	                if(this.showRange && this.cursor[0] != -1) {
	                    // Draws from the cursor through points rangeStart to rangeEnd after
	                    // scaleToInt with penSize minus 2, stopping at the first null, info or
	                    // command point or at the list end. With rangeStart 3 and rangeEnd 5 on a
	                    // 5-point list, it draws to indices 3 and 4.
	                    if(!this.penMode && this.rangeEnd > 0 && this.rangeEnd >= this.rangeStart) {
	                        this.scratch[0] = this.cursor[0];
	                        this.scratch[1] = this.cursor[1];
	                        this.applyOrientation(this.scratch);
	                        int prevX = this.scratch[0];
	                        int prevY = this.scratch[1];
	                        g.setColor(MapSymbols.spurColors[0] | -16777216);
	                        PointList rangePoints = this.route.getDisplayPoints();
	                        int rangeCount = rangePoints.size();
	                        PathPainter rangePath = null;
	                        ViewTransform.scaleToInt(g, penSize - 2);
	                        int rangeIdx = this.rangeStart;
	
	                        while(rangeIdx <= this.rangeEnd && rangeIdx < rangeCount) {
	                            TrackPoint rangePoint = (TrackPoint)rangePoints.get(rangeIdx);
	                            if(rangePoint == null || rangePoint.info != null || rangePoint.isCommand()) {
	                                break;
	                            }
	
	                            this.scratch[0] = rangePoint.gridX - xPos;
	                            this.scratch[1] = rangePoint.gridY - yPos;
	                            this.applyOrientation(this.scratch);
	                            int nextX = this.scratch[0];
	                            int nextY = this.scratch[1];
	                            if(isAntiAliased) {
	                                if(rangeIdx == this.rangeStart) {
	                                    rangePath = new PathPainter();
	                                    rangePath.startPath(prevX, prevY);
	                                }
	
	                                rangePath.lineTo(nextX, nextY);
	                            }
	                            else {
	                                ViewTransform.drawLine(g, prevX, prevY, nextX, nextY);
	                            }
	
	                            prevX = nextX;
	                            prevY = nextY;
	                            rangeIdx++;
	                        }
	
	                        if(isAntiAliased && rangePath != null) {
	                            rangePath.applyEffect(2, g);
	                            rangePath.drawTo(g);
	                            rangePath.applyEffect(0, g);
	                        }
	
	                        ViewTransform.scaleToInt(g, scale);
	                    }
	
	                    // On this path the ring is skipped and true is returned after the
	                    // anti-alias flag and colour are restored; the pen icon is not drawn.
	                    if(!this.noArrow && !this.strictRoute && !this.penMode && MapSymbols.navSymbol != null) {
	                        ViewTransform.setAntiAliasFlag(g, false);
	                        g.setColor(baseColorValue);
	                        return true;
	                    }
	
	                    this.scratch[0] = this.cursor[0];
	                    this.scratch[1] = this.cursor[1];
	                    this.applyOrientation(this.scratch);
	                }
	                else {
	                    this.scratch[0] = selectedPoint.gridX - xPos;
	                    this.scratch[1] = selectedPoint.gridY - yPos;
	                    this.applyOrientation(this.scratch);
	                }
	
	                int markerX = this.scratch[0];
	                int markerY = this.scratch[1];
	                // The ring is drawn only strictly inside the view; a point on an edge gets
	                // none.
	                if(markerX > 0 && markerX < viewWidth && markerY > 0 && markerY < viewHeight) {
	                    g.setColor(this.highlight ? MapSymbols.defaultColor : baseColor);
	                    MapSymbols.drawRing(g, markerX, markerY);
	                }
	            }
	            
	            ViewTransform.setAntiAliasFlag(g, false);
	            g.setColor(baseColorValue);
	        }
        }

        // Runs even with no route, but not after the early return for an empty point set or the
        // true return.
        if(this.penMode) {
            BitmapImage penIcon = ImageLoader.getIcon("pen.png");
            g.drawImage(penIcon, halfWidth + MapSymbols.penSize, halfHeight - (penIcon.getImageHeight() + MapSymbols.penSize), 0);
        }
        
        return false;
    }

    /**
     * Draws navSymbol at the cursor with its third value; enabledFlag and translucent choose
     * between a fixed colour, spurColors[0] and 0. navSymbol must be non-null, and paintRoute's
     * true return is only reached when it is.
     */
    public void paintSelection(Graphics g) {
        this.scratch[0] = this.cursor[0];
        this.scratch[1] = this.cursor[1];
        boolean isRendererGraphics = g instanceof Renderer;
        this.applyOrientation(this.scratch);
        ViewTransform.setAntiAliasFlag(g, true);
        if(this.enabledFlag) {
            if(this.translucent) {
                MapSymbols.navSymbol.draw(g, this.scratch[0], this.scratch[1], this.cursor[2], true, 15728640);
            }
            else {
                MapSymbols.navSymbol.draw(g, this.scratch[0], this.scratch[1], this.cursor[2], true, MapSymbols.spurColors[0]);
            }
        }
        else {
            MapSymbols.navSymbol.draw(g, this.scratch[0], this.scratch[1], this.cursor[2], true, 0);
        }

        ViewTransform.setAntiAliasFlag(g, false);
    }

    /**
     * Passing true forces applyAnchor before painting; the pointer then marks the route's last
     * point when enabledFlag is set.
     */
    public void paintWithMarker(Graphics g, int x2, int y2) {
        this.paintRoute(g, true, x2, y2);
        if(this.route != null && this.enabledFlag) {
            TrackPoint last = this.route.getLastPoint();
            if(last != null) {
                boolean isRendererGraphics = g instanceof Renderer;
                this.scratch[0] = last.gridX - x2;
                this.scratch[1] = last.gridY - y2;
                this.applyOrientation(this.scratch);
                MapSymbols.drawPointer(g, this.scratch[0], this.scratch[1]);
            }
        }
    }

    /**
     * Uses the layer's own screen position as the view origin.
     */
    protected boolean isVisible(TrackPoint p) {
        return this.isInView(p, this.getScreenX(), this.getScreenY());
    }

    public int scaleCoord(int x, int y) {
        return 0;
    }

    public void execute() {
    }

    /**
     * Squares in long so that large offsets cannot overflow, then clamps the sum: dx 50000 and dy
     * 0 give 2500000000, returned as 2000000000.
     */
    protected static int distanceSquared(int x1, int y1, int x2, int y2) {
        long dx = x1 - x2;
        long dy = y1 - y2;
        long work = dx * dx + dy * dy;
        return work > 2000000000L ? 2000000000 : (int)work;
    }

    /**
     * Bounds are inclusive, and a null point is out of view. In modes other than 0 and 3 the x
     * range grows by rotationOffset on each side and the y range shrinks by it on each side.
     */
    protected boolean isInView(TrackPoint p, int x, int y) {
        boolean isInView = true;
        if(Orientation.mode != 0 && Orientation.mode != 3) {
            if(p == null || p.gridX < x - rotationOffset || p.gridX > viewWidth + x + rotationOffset || p.gridY < rotationOffset + y || p.gridY > viewHeight + y - rotationOffset) {
                isInView = false;
            }
        }
        else if(p == null || p.gridX < x || p.gridX > viewWidth + x || p.gridY < y || p.gridY > viewHeight + y) {
            isInView = false;
        }

        return isInView;
    }
    
    @Override
    public boolean isInteractive() {
    	return true;
    }
}
