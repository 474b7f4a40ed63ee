package unnamed;

/**
 * Represents a single map tile with grid coordinates, zoom level
 * and decoded bitmap image.
 */
public class Tile {
    /** Back-reference to the owning TileLoader2. */
    public TileLoader2 loader;

    /** Zoom level of this tile. */
    public int zoom;

    /** Decoded bitmap image, or null if not yet loaded. */
    public BitmapImage image;

    /** X grid coordinate of this tile. */
    public int tileX;

    /** Y grid coordinate of this tile. */
    public int tileY;

    /**
     * Not used here.
     */
    public int priority;

    /**
     * Creates a new Tile with the given coordinates and loader reference.
     *
     * @param tileX  the X grid coordinate
     * @param tileY  the Y grid coordinate
     * @param zoom   the zoom level
     * @param loader the loader that owns this tile
     */
    Tile(int tileX, int tileY, int zoom, TileLoader2 loader) {
        this(tileX, tileY, zoom);
        this.loader = loader;
    }

    /**
     * Creates a new Tile with the given grid coordinates and zoom level.
     *
     * @param tileX the X grid coordinate
     * @param tileY the Y grid coordinate
     * @param zoom  the zoom level
     */
    Tile(int tileX, int tileY, int zoom) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
    }

    /**
     * Compares tiles by their grid coordinates and zoom level only.
     *
     * @param other the object to compare with
     * @return true if both tiles share the same coordinates
     */
    @Override
    public boolean equals(Object other) {
        // Any object that is not a Tile throws ClassCastException, and null throws
        // NullPointerException.
        Tile otherTile = (Tile) other;
        return this.tileX == otherTile.tileX && this.tileY == otherTile.tileY && this.zoom == otherTile.zoom;
    }

    /**
     * Returns a human-readable representation of this tile.
     *
     * @return string like "(tileX,tileY,zoom) imageDescriptor"
     */
    @Override
    public String toString() {
        return "(" + this.tileX + "," + this.tileY + "," + this.zoom + ") " + this.image;
    }

    /**
     * Releases all resources held by this tile.
     * Disposes the texture-backed image (if any), clears the bitmap, and
     * reschedules the loader if at least 4 tiles were loaded.
     */
    public void release() {
        try {
            // This locks on the loader, matching its synchronized methods; a tile without a loader
            // lands in the catch block.
            synchronized (this.loader) {
                // The count is taken before the image is cleared, so it includes this tile.
                int size = this.loader.countLoaded();
                if (this.image != null) {
                    if (this.image instanceof TextureSource) {
                        ((TextureSource) this.image).setVisible(false);
                    }

                    this.image = null;
                }

                // At the four-tile limit the loader had stopped; freeing a slot starts it again.
                if (size >= 4) {
                    TaskExecutor.execute(this.loader, 19, 0, false);
                }
            }
        } catch (Exception ex) {
            AppLog.logErrorWithCause("cleanUp ", ex);
        }

    }
}
