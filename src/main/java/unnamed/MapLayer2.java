/*
 * Base for map overlay layers that share one viewport: view size, map size, anchor, offsets and
 * rotation are static, so all registered layers read the same values. configure sets the view and
 * map dimensions and asks every layer to relayout; scrollTo then clamps a target point, splits it
 * into an anchor and an edge offset, and stores the anchor through setAnchor. setAnchor calls
 * propagateAnchor, which pushes a changed anchor to the other visible, interactive layers through
 * applyAnchor. configure must run before scrolling, since halfWidth, halfHeight and rotationOffset
 * are set only there.
 */
package unnamed;

import java.util.Vector;

public abstract class MapLayer2 implements MapOverlay {
    static boolean rotated;
    protected static int anchorX;
    protected static int anchorY;
    public static boolean enabledFlag = true;
    public static boolean edgeFlag;
    public static int scrollStep;
    public static MapDescriptor currentMap;
    public static int halfHeight;
    public static int halfWidth;
    public static int tileKey;
    protected static float scale;
    /**
     * Registry of live layers; null until the first constructor or configure call, and null again
     * after clearAll.
     */
    protected static Vector instances;
    protected static int offsetX;
    protected static int offsetY;
    protected static int mapHeight;
    protected static int mapWidth;    
    public static int viewHeight;
    public static int viewWidth;    
    /**
     * Half the difference between view width and height, so 40 for a 240x320 view.
     */
    protected static int rotationOffset;
    
    /**
     * The anchor and offsets last applied to this layer; propagateAnchor compares them to skip
     * layers that are already up to date.
     */
    protected int lastAnchorX;
    protected int lastAnchorY;
    protected int lastOffsetX;
    protected int lastOffsetY;
    private int lastOrientation;
    
    public static boolean clippedX;
    public static boolean clippedY;
    protected boolean visible;
    protected int zoomLevel = 1;
    public static boolean activeFlag = true;
    
    public boolean isInteractive() {
        return false;
    }
    
    public boolean isDragging() {
        return false;
    }

    public void relayout() {
    }
    
   
    /**
     * Updates only the view size; halfWidth, halfHeight and rotationOffset keep the values
     * configure gave them.
     */
    public static void setSize(int width, int height) {
        viewHeight = height;
        viewWidth = width;
    }
    
    public void resize(int width, int height) {
        setSize(width, height);
    }
    
    /**
     * Registers the new layer once and creates the registry on first use.
     */
    protected MapLayer2() {
        if (instances == null) {
            instances = new Vector();
        }
        if (!instances.contains(this)) {
            instances.addElement(this);
        }
    }
    
    public static void configure(int width, int height, MapDescriptor map) {
        if (instances == null) {
            instances = new Vector();
        }
        
        // A zero width or height leaves the view values untouched, which lets callers pass just a
        // map.
        if (width != 0 && height != 0) {
            viewWidth = width;
            viewHeight = height;
            halfWidth = viewWidth / 2;
            halfHeight = viewHeight / 2;
            rotationOffset = viewHeight > viewWidth? (viewHeight - viewWidth) / 2 : (viewWidth - viewHeight) / 2;
        }
        
        if (map != null) {
            // Map dimensions are raised to at least the view size, so a 200-pixel-tall map in a
            // 320-pixel view counts as 320 tall and scrollTo's window fits inside it.
            mapHeight = (map.mapHeight < viewHeight) ? viewHeight : map.mapHeight;
            mapWidth = (map.mapWidth < viewWidth) ? viewWidth : map.mapWidth;
        }
        
        // Layers relayout only after the new sizes are stored, so they read the updated values.
        int count = instances.size();
        for (int i = 0; i < count; ++i) {
            MapLayer2 layer = (MapLayer2) instances.elementAt(i);
            if (layer != null) {
                layer.relayout();
            }
        }
    }
    
    /**
     * Drops the registry and the current map; the next constructor or configure call starts a new
     * registry.
     */
    public static void clearAll() {
        if (instances != null) {
            instances.removeAllElements();
            instances = null;
            currentMap = null;
        }
    }
    
    /**
     * instances must be non-null here, unlike in configure and propagateAnchor, which create or
     * guard it.
     */
    public static boolean anyZoomed() {
        int size = instances.size();
        for (int i = 0; i < size; i++) {
            if (((MapLayer2) instances.elementAt(i)).isZoomed()) {
                return true;
            }
        }
        return false;
    }

    protected synchronized void propagateAnchor() {
        MapLayer2 layer;
        int size = instances == null ? 0 : instances.size();
        // Pushes the anchor only when there are no layers, no GuiMaster, or a canvas that is not
        // animating or whose animation is not active.
        if (size == 0 || GuiMaster.instance == null || !GuiMaster.instance.canvas.isAnimating() || !GuiMaster.instance.canvas.isAnimationActive()) {
            for (int i = 0; i < size; i++) {
                layer = (MapLayer2) instances.elementAt(i);
                // Skips this layer, any layer that is not done or not interactive, and any layer
                // whose last values already match.
                if (layer != this && layer.isDone() && layer.isInteractive()
                        && (anchorX != layer.lastAnchorX || anchorY != layer.lastAnchorY || offsetX != layer.lastOffsetX || offsetY != layer.lastOffsetY)) {
                    // The last values are stored before applyAnchor, which calls setAnchor and so
                    // re-enters propagateAnchor; the stored copies make the match check end that
                    // cascade once each layer has been applied.
                    layer.lastAnchorX = anchorX;
                    layer.lastAnchorY = anchorY;
                    layer.lastOffsetX = offsetX;
                    layer.lastOffsetY = offsetY;
                    layer.applyAnchor();
                }
            }
        }
    }
    
   
    public GeoPoint2 getLocation() {
        return null;
    }
    
   
    public int[] toXy(GeoPoint2 coordinate) {
        return null;
    }
    
   
    /**
     * Clamps the target to 0..mapWidth and 0..mapHeight, centres a view-sized window on it and
     * passes the window's top-left corner to setAnchor.
     */
    public synchronized boolean scrollTo(int x, int y, boolean compUid) {
        int scrollX = x;
        int scrollY = y;
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        clippedY = scrollX > mapWidth;
        if (clippedY) {
            scrollX = mapWidth;
        }
        clippedX = scrollY > mapHeight;
        if (clippedX) {
            scrollY = mapHeight;
        }
        
        // With a 240x320 view the window reaches 120 and 160 pixels to either side, so scrolling
        // to (50, 400) gives startX -70 and startY 240.
        int startX = scrollX - halfWidth;
        int startY = scrollY - halfHeight;
        int endX = scrollX + halfWidth;
        int endY = scrollY + halfHeight;
        
        int mapWidth2 = mapWidth;
        int mapHeight2 = mapHeight;
        
        int viewWidth2 = viewWidth;
        int viewHeight2 = viewHeight;
        
        int rotateAnchorX = 0;
        int rotateAnchorY = 0;
        
        // A rotated view shrinks the usable map by rotationOffset, along the width for a portrait
        // view or the height otherwise, and shifts the edge offsets by the same amount.
        if (rotated) {
            if (viewHeight > viewWidth) {
                mapWidth2 = mapWidth - rotationOffset;
                rotateAnchorX = rotationOffset;
            } else {
                mapHeight2 = mapHeight - rotationOffset;
                rotateAnchorY = rotationOffset;
            }
        }
        
        // Near an edge, a negative start moves into the offset and the start becomes 0, so in the
        // example above offsetX becomes -70 and startX 0. An end past the map leaves the start as
        // it is, with zero offsets.
        if (startX < 0 || startY < 0 || endX > mapWidth2 || endY > mapHeight2) {
            if (startX < 0 && startY < 0) {
                offsetX = startX - rotateAnchorX;
                offsetY = startY - rotateAnchorY;
                startX = 0;
                startY = 0;
            } else if (startX < 0) {
                offsetX = startX - rotateAnchorX;
                offsetY = 0;
                startX = 0;
            } else if (startY < 0) {
                offsetX = 0;
                offsetY = startY - rotateAnchorY;
                startY = 0;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        } else {
            // Inside the map, a nonzero scrollStep offsets the view by orientation: 0 and 3 shift
            // it vertically, 5 and 6 horizontally, and other values not at all.
            if (scrollStep != 0) {
                switch (Orientation.getOrientation()) {
                    case 0:
                        offsetX = 0;
                        offsetY = -scrollStep;
                        break;
                    case 3:
                        offsetX = 0;
                        offsetY = scrollStep;
                        break;
                    case 5:
                        offsetX = -scrollStep;
                        offsetY = 0;
                        break;
                    case 6:
                        offsetX = scrollStep;
                        offsetY = 0;
                        break;
                    default:
                        offsetX = 0;
                        offsetY = 0;
                        break;
                }
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        }
        // tileKey is the XOR of both starts and is refreshed only when compUid is set.
        if (compUid) {
            tileKey = startX ^ startY;
        }
        
        return startX != -1 && setAnchor(startX, startY);
    }
    
    /**
     * The anchor plus half the view width plus offsetX, with rotationOffset added back for a
     * negative offset in a rotated portrait view; anchor 0, half 120 and offset -70 give 50.
     */
    public int getDisplayX() {
        int displayX = 0;
        if (offsetX == 0) {
            displayX = anchorX + halfWidth;
        } else if (offsetX < 0) {
            if (viewHeight > viewWidth && rotated) {
                displayX = anchorX + halfWidth + offsetX + rotationOffset;
            } else {
                displayX = anchorX + halfWidth + offsetX;
            }
        } else {
            displayX = anchorX + halfWidth + offsetX;
        }
        return displayX;
    }
    
    /**
     * Mirrors getDisplayX for y, adding rotationOffset for a negative offset only in a rotated
     * landscape view.
     */
    public int getDisplayY() {
        int displayY = 0;
        if (offsetY == 0) {
            displayY = anchorY + halfHeight;
        } else if (offsetY < 0) {
            if (viewHeight < viewWidth && rotated) {
                displayY = anchorY + halfHeight + offsetY + rotationOffset;
            } else {
                displayY = anchorY + halfHeight + offsetY;
            }
        } else {
            displayY = anchorY + halfHeight + offsetY;
        }
        return displayY;
    }
    
   
    /**
     * Re-applies the shared anchor and logs failures instead of throwing them.
     */
    public synchronized void applyAnchor() {
        try {
            setAnchor(anchorX, anchorY);
        } catch (Exception e) {
            AppLog.logErrorWithCause("setAnchor faild X:" + anchorX + ", Y:" + anchorY, e);
        }
    }
    
   
    /**
     * Stores the anchor for all layers, then pushes it to the others; always returns true in this
     * class.
     */
    public synchronized boolean setAnchor(int x, int y) {
        boolean isSuccess = true;
        anchorX = x;
        anchorY = y;
        propagateAnchor();
        return isSuccess;
    }
    
    /**
     * Like getDisplayX, this adds rotationOffset only when the view is rotated and portrait and
     * offsetX is negative.
     */
    public static int getScreenX() {
        int screenX = 0;
        if (offsetX == 0) {
            screenX = anchorX;
        } else if (offsetX < 0) {
            if (viewHeight > viewWidth && rotated) {
                screenX = anchorX + offsetX + rotationOffset;
            } else {
                screenX = anchorX + offsetX;
            }
        } else {
            screenX = anchorX + offsetX;
        }
        return screenX;
    }
    
    /**
     * For a negative offsetY, rotationOffset is added whenever the view is not taller than it is
     * wide, whatever the value of rotated.
     */
    public static int getScreenY() {
        int screenY = 0;
        if (offsetY == 0) {
            screenY = anchorY;
        } else if (offsetY < 0) {
            if (viewHeight > viewWidth) {
                screenY = anchorY + offsetY;
            } else {
                screenY = anchorY + offsetY + rotationOffset;
            }
        } else {
            screenY = anchorY + offsetY;
        }
        return screenY;
    }
    
   
    /**
     * The input handlers do not consume events by default.
     */
    public boolean handlePress(int x, int y) {
        return false;
    }
    
    public boolean handleDrag(int x, int y) {
        return false;
    }
    
    public boolean handleRelease(int x, int y) {
        return false;
    }
    
 
    @Override
    public void setActive(boolean active) {
        // visible backs both setActive and isDone, so an inactive layer is skipped by
        // propagateAnchor.
        visible = active;
    }
    
   
    @Override
    public boolean isDone() {
        return visible;
    }
    
    public void setZoomLevel(int level) {
        // Levels of 16 or more are ignored; smaller values, including 0 and negatives, are
        // accepted.
        if (level < 16) {
            zoomLevel = level;
        }
    }
    
    public int getZoomLevel() {
        return zoomLevel;
    }
    
    public boolean isZoomed() {
        return zoomLevel > 1;
    }
    
    /**
     * Rewrites point in place for the current orientation, scales it about the view centre when
     * zoomed, and reports whether the orientation changed since this layer's last call.
     */
    public boolean applyOrientation(int[] point) {
        boolean isChange = false;
        int y = 0;
        int x = point[0];
        y = point[1];
        
        // Without orientation support the point is handled as orientation 0 and left as it is.
        int orientation = Orientation.available? Orientation.getOrientation(): 0;
        switch (orientation) {
            case 0:
                break;
            // Orientation 3 mirrors both axes: in a 240x320 view, (10, 20) becomes (230, 300).
            case 3:
                point[0] = viewWidth - x;
                point[1] = viewHeight - y;
                break;
            // Orientations 5 and 6 swap the axes and correct by rotationOffset in opposite
            // directions for portrait and landscape views.
            case 5:
                if (viewHeight > viewWidth) {
                    point[0] = viewHeight - y - rotationOffset;
                    point[1] = x + rotationOffset;
                } else {
                    point[0] = viewHeight - y + rotationOffset;
                    point[1] = x - rotationOffset;
                }
                break;
            case 6:
                if (viewHeight > viewWidth) {
                    point[0] = y - rotationOffset;
                    point[1] = viewWidth - x + rotationOffset;
                } else {
                    point[0] = y + rotationOffset;
                    point[1] = viewWidth - x - rotationOffset;
                }
                break;
            default:
                break;
        }
        
        if (zoomLevel > 1) {
            point[0] = scaleCoord(point[0], viewWidth);
            point[1] = scaleCoord(point[1], viewHeight);
            
        }
        
        // lastOrientation starts at 0, so a first call with orientation 0 reports no change.
        if (lastOrientation != orientation) {
            lastOrientation = orientation;
            isChange = true;
        }
        return isChange;
    }
    
  
    public void onMove(int dx, int dy, boolean deltaOnly) {
    }
    
    public void onShow() {
    }
    
    /**
     * Scales the distance from the centre by zoomLevel: with centre 120 and zoom 2, coordinate 130
     * becomes 140.
     */
    private int scaleCoord(int rawCoord, int viewDimension) {
        int coord = rawCoord;
        if (zoomLevel > 1) {
            int center = viewDimension / 2;
            coord = (coord - center) * zoomLevel + center;
        }
        return coord;
    }

    
    protected MapLayer2(MapDescriptor map) {
        // configure(0, 0, map) keeps the view size, updates the map size and relayouts the layers
        // registered so far; this layer is added only afterwards.
        this.configure(0, 0, map);
        if (!instances.contains(this)) {
            instances.addElement(this);
        }
    }

   
    /**
     * Removing the last layer also clears currentMap.
     */
    public void unregister() {
        if (instances != null) {
            instances.removeElement(this);
            if (instances.isEmpty()) {
                currentMap = null;
            }
        }
    }
    
    @Override
    public void finalize() {
        // Unregisters after the superclass finalizer runs; any throwable is rethrown unchecked.
        try {
            super.finalize();
            unregister();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets any throwable pass without being declared, and the RuntimeException
        // return type only serves throw rethrow(t).
        throw (T) thrown;
    }
}
