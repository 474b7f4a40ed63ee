package unnamed;

/**
 * Loads map tiles asynchronously from pack files.
 */
public class TileLoader2 implements Runnable {
    /** Filter mode used when opening tile streams from the pack archive. */
    private int filterMode;

    /** Sampling factor used when decoding images (1=full, 2=half, 4=quarter). */
    private int mipLevel;

    /** Flag set when the loader should exit its loop. */
    private boolean stopRequested;

    /** Queue of requested tiles. */
    private PointList tileCache = new PointList();

    /** Map descriptors indexed by zoom level. */
    private MapDescriptor[] tileSources;

    /**
     * Unused scratch coordinates.
     */
    private int[] tempCoords = new int[2];

    /**
     * Creates a new TileLoader2 configured for the given map atlas.
     *
     * @param atlas the map atlas containing the sources to load tiles from
     */
    public TileLoader2(MapAtlas atlas) {
        this.configure(atlas);
    }

    /**
     * Configures the tile loader from a map atlas. Determines the mip level
     * based on device memory and CPU speed, and selects the appropriate
     * filter mode for pack file access.
     *
     * @param atlas the map atlas to load tiles from
     */
    public void configure(MapAtlas atlas) {
        this.tileSources = new MapDescriptor[atlas.getMapCount()];
        if (this.tileSources.length > 0) {
            for (int i = 0; i < this.tileSources.length; i++) {
                this.tileSources[i] = atlas.getMap(i);
            }
            String mapKey = this.tileSources[0].basePath + this.tileSources[0].getInfo().path;
            // Pack files open with filter mode 2 and other sources with 16; with an empty atlas
            // the mode stays 0.
            this.filterMode = this.tileSources[0].hasScheme() ? 2 : 16;
        }

        int totalMem = DeviceInfo.getMemTotal();
        float mips = DeviceInfo.getBogoMips();
        // If the BogoMIPS reading is below 100, the maximum CPU frequency divided by 1000 is used
        // as the speed estimate.
        if (mips < 100.0F) {
            mips = DeviceInfo.getCpuMaxFreq() / 1000.0F;
        }

        // Low memory always decodes at quarter size, whatever the CPU speed.
        if (totalMem < 240000) {
            this.mipLevel = 4;
        } else if (mips >= 800.0F) {
            this.mipLevel = 1;
        } else if (mips >= 300.0F) {
            this.mipLevel = 2;
        } else {
            this.mipLevel = 4;
        }

        // Map 0 is read directly, so an atlas with no maps fails here.
        int tileWidth = atlas.getMap(0).getInfo().tiledWidth;
        // Tiles 256 px wide or smaller are decoded at twice the resolution, so 4 becomes 2 and 2
        // becomes 1.
        if (tileWidth <= 256 && this.mipLevel > 1) {
            this.mipLevel >>= 1;
        }

        AppLog.writeLine("BOGO-MIPS:" + mips + " MEM:" + totalMem + " TEX:" + tileWidth + " SAMP: " + this.mipLevel);
    }

    /**
     * Returns the number of tiles that have been loaded (image is non-null).
     *
     * @return count of loaded tiles
     */
    public int countLoaded() {
        Object[] elements = this.tileCache.toArray();
        // The size is read separately from the array, so callers hold the lock to keep the two
        // consistent.
        int size = this.tileCache.size();
        int loaded = 0;

        for (int i = 0; i < size; i++) {
            Tile tile = (Tile) elements[i];
            if (tile != null && tile.image != null) {
                ++loaded;
            }
        }

        return loaded;
    }

    /**
     * Main loader loop. Iterates through queued tiles, loads each one from
     * the appropriate pack file, and decodes it as a bitmap image.
     */
    @Override
    public void run() {
        int index = 0;

        int cacheSize;
        Tile tile = null;
        cacheSize = this.tileCache.size();
        try {
            while (index < cacheSize) {
                synchronized (this) {
                    int loaded = this.countLoaded();
                    cacheSize = this.tileCache.size();
                    // Loading stops once four tiles hold images, until pollLoaded or release makes
                    // room.
                    if (cacheSize <= index || loaded >= 4) {
                        break;
                    }

                    tile = (Tile) this.tileCache.get(index);
                }

                // Decoding runs outside the lock so that request and poll calls are not blocked.
                if (tile.image == null) {
                    this.loadTile(tile, true);
                }

                synchronized (this) {
                    // If the tile was removed or cancelled while it loaded, its new image is
                    // released here.
                    if (!this.tileCache.contains(tile)) {
                        tile.release();
                    }

                    ++index;
                }
            }

            // The second pass loads without the file-exists check and is the only pass that
            // honours stopRequested.
            for (int i = 0; i < cacheSize; i++) {
                if (this.stopRequested) {
                    this.stopRequested = false;
                    return;
                }

                synchronized (this) {
                    int loaded = this.countLoaded();
                    cacheSize = this.tileCache.size();
                    if (cacheSize <= i || loaded >= 4) {
                        break;
                    }

                    tile = (Tile) this.tileCache.get(i);
                }

                if (tile.image == null) {
                    this.loadTile(tile, false);
                }

                synchronized (this) {
                    if (!this.tileCache.contains(tile)) {
                        tile.release();
                    }
                }
            }
        } catch (Exception ex) {
            if (ex instanceof InterruptedException) {
                this.stop();
                return;
            }

            // On failure the current tile is dropped from the queue so the same error does not
            // repeat.
            synchronized (this) {
                if (tile != null) {
                    Tile removed = (Tile) this.tileCache.removeEqual(tile);
                    if (removed != null) {
                        removed.release();
                    }
                }
            }

            AppLog.logErrorWithCause("Laden fehlgeschlagen", ex);
            return;
        }

    }

    /**
     * Loads a single tile's image data from the appropriate pack file
     * and decodes it.
     *
     * @param tile             the tile to load
     * @param checkFileExists  if true, verifies the tile file exists locally before loading
     */
    private void loadTile(Tile tile, boolean checkFileExists) {
        int zoom = tile.zoom;
        if (this.tileSources != null && zoom >= 0 && zoom < this.tileSources.length) {
            MapDescriptor desc = this.tileSources[zoom];
            MapInfo info = desc.getInfo();
            // Pixel coordinates become tile indices, and both key lookups below use index minus
            // one.
            int tx = tile.tileX / info.tiledWidth;
            int ty = tile.tileY / info.tiledHeight;
            String mapKey = desc.getTileUrl(tx - 1, ty - 1);
            if (!checkFileExists || FileTask.exists(mapKey)) {
                String tileUrl = info.buildTileUrlAt(--tx, --ty);
                PackEntryStream stream = null;
                try {
                    stream = PackArchive.open(mapKey, tileUrl, this.createReader(desc), this.filterMode, info.tileOffset, null);
                } catch (VersionMismatchException e) {
                    AppHolder.getApp().setVersionMismatch(true);
                }

                BitmapImage img;
                try {
                    if (stream != null && !stream.hasNoStream()) {
                        try {
                            img = ImageFactory.decode(stream, this.mipLevel);
                            if (img != null) {
                                // Texture release is called on the new image before it is stored
                                // in the tile.
                                TextureUtil.releaseTexture(img);
                                tile.image = img;
                            }
                        } catch (Exception ex) {
                            AppLog.logErrorWithCause("load Image Error!(" + mapKey + ")", ex);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    AppLog.logErrorWithCause("load Image Err", ex);
                    // The exception is rethrown after logging so that run() drops the tile.
                    throw ex;
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }

            }
        }
    }

    /**
     * Creates an input stream reader matching the map's encryption mode.
     *
     * @param desc the map descriptor whose info determines the encryption mode
     * @return an appropriately configured PackEntryStream, or null for unknown modes
     */
    static PackEntryStream createReader(MapDescriptor desc) {
        MapInfo info = desc.getInfo();
        PackEntryStream reader;
        // Modes 0 and 5 use the XOR reader and 1, 3 and 4 the cipher reader; any other mode gives
        // null.
        switch (info.encryptionMode) {
            case 0:
                reader = new XorInputStream(desc.getEncodingVersion());
                break;
            case 1:
                reader = new CipherInputStream(1, info.contentId, info.contentKeyId);
                break;
            default:
                reader = null;
                break;
            case 3:
                reader = new CipherInputStream(3, info.contentId, info.contentKeyId);
                break;
            case 4:
                reader = new CipherInputStream(4, info.contentId, info.contentKeyId);
                break;
            case 5:
                reader = new XorInputStream(desc.getEncodingVersion());
        }

        return reader;
    }

    /**
     * Enqueues a new tile load request if the tile is not already cached.
     *
     * @param x    tile X grid coordinate
     * @param y    tile Y grid coordinate
     * @param zoom zoom level
     */
    public void requestTile(int x, int y, int zoom) {
        Tile newTile = new Tile(x, y, zoom, this);
        synchronized (this) {
            // Duplicates are detected by Tile.equals, which compares coordinates and zoom only.
            if (!this.tileCache.contains(newTile)) {
                this.tileCache.add(newTile);
            }
        }

        // The loader is always rescheduled, even when the tile was already queued.
        TaskExecutor.execute(this, 19, 0, false, 1000);
    }

    /**
     * Converts tile coordinates to a geographic point.
     *
     * @param x    tile X coordinate
     * @param y    tile Y coordinate
     * @param zoom zoom level (map index)
     * @return the geographic point, or null if the zoom level is out of range
     */
    public GeoPoint2 toGeo(int x, int y, int zoom) {
        return zoom < this.tileSources.length ? this.tileSources[zoom].toGeo(x, y) : null;
    }

    /**
     * Converts a geographic position to tile pixel coordinates.
     *
     * @param lat  latitude
     * @param lon  longitude
     * @param zoom zoom level
     * @return [x, y] tile coordinates, or null if out of range
     */
    public int[] projectPoint(float lat, float lon, int zoom) {
        int[] result = null;
        if (zoom < this.tileSources.length) {
            result = this.tileSources[zoom].toXy(new GeoPoint2(lat, lon, 0.0F));
        }

        return result;
    }

    /**
     * Pops the next loaded tile, removing it from the cache.
     *
     * @return a loaded Tile instance, the last inspected tile if none is loaded,
     *         or null if the cache is empty
     */
    public synchronized Tile pollLoaded() {
        Tile loaded = null;
        int size = this.tileCache.size();
        if (size > 0) {
            // Scans from the newest request; if none is loaded, the oldest tile is returned still
            // queued and without an image.
            for (int i = size - 1; i >= 0; i--) {
                loaded = (Tile) this.tileCache.get(i);
                if (loaded.image != null) {
                    break;
                }
            }

            if (loaded.image != null) {
                this.tileCache.remove(loaded);
            }
        }

        return loaded;
    }

    /**
     * Stops the loader without setting the HTTP cancel flag.
     */
    public synchronized void stop() {
        this.cancel(false);
    }

    /**
     * Cancels tile loading and clears the cache.
     *
     * @param threadStillRunning if true, also sets the HTTP client's cancel flag
     */
    public synchronized void cancel(boolean threadStillRunning) {
        // stopRequested is read only in the second loading pass, which clears it as it exits.
        this.stopRequested = true;
        int size = this.tileCache.size();

        for (int i = 0; i < size; i++) {
            Tile tile = (Tile) this.tileCache.get(i);
            if (tile != null) {
                tile.release();
            }
        }

        this.tileCache.clear();
        if (threadStillRunning) {
            HttpClient.cancelled = true;
        }

    }

    /**
     * Removes a specific tile from the cache and releases its resources.
     *
     * @param x    tile X grid coordinate
     * @param y    tile Y grid coordinate
     * @param zoom zoom level
     */
    public synchronized void removeTile(int x, int y, int zoom) {
        // This tile has no loader, but a match found here is the queued instance, whose loader is
        // set.
        Tile oldTile = new Tile(x, y, zoom);
        if (this.tileCache.contains(oldTile)) {
            Tile removed = (Tile) this.tileCache.removeEqual(oldTile);
            if (removed != null) {
                removed.release();
            }
        }
    }
}
