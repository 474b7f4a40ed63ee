/*
 * Holds the header of one map, filled in by MapDescriptor from map.mf, and turns tile positions
 * into URLs through its TileInfo, which must be set before any URL method is called.
 */
package unnamed;

public class MapInfo {
    public byte[] contentId;
    public byte[] licenseId;
    public String name;
    public String path;
    public String prefix;
    public RouteBase projection;
    public int remoteKeyNr;
    public double scale;
    /**
     * Both scale factors start at 1 rather than the float default of 0.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    public TileInfo tileInfo;
    public int tileOffset;
    public int tiledColumns;
    public int tiledDelimiter;
    public int tiledHeight;
    public int tiledRows;
    public int tiledWidth;
    public int contentKeyId;
    public int encryptionMode;
    /** Highest terrain height of the map (map.mf "MaxZ", 0 when absent), for the 3D view */
    public double maxZ;
    
    public MapInfo() {
        tileOffset = 0;
        projection = null;
        tileInfo = null;
    }
    
    /**
     * Turns pixel positions into tile indices by integer division, so 700 with tiledWidth 256
     * gives column 2; a zero tile size throws ArithmeticException.
     */
    public String getScaledTileUrl(String desCacheKey, int srcCacheKey, int cacheKey, boolean flag) {
        return buildTileUrl(desCacheKey, srcCacheKey / tiledWidth, cacheKey / tiledHeight, flag);
    }
    
    public String getTileUrl(int cacheKey, int flag) {
        return buildTileUrl(null, cacheKey, flag, true);
    }
    
    public String getPrefixedTileUrl(String urlPathPrefix, int cacheKey, int cacheParam) {
        return buildTileUrl(urlPathPrefix, cacheKey, cacheParam, true);
    }
    
    /**
     * Every URL method ends here, and a null tileInfo makes it throw NullPointerException.
     */
    public String buildTileUrl(String desCacheKey, int srcCacheKey, int cacheKey, boolean flag) {
        return tileInfo.buildUrl(desCacheKey, srcCacheKey, cacheKey, flag);
    }
    
    public String buildTileUrlAt(int x, int y) {
        return tileInfo.buildUrl(x, y);
    }
}
