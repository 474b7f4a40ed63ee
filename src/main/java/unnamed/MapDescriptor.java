/*
 * Describes one map read from a map.mf property file: its pixel size, its georeference sections
 * and a header (MapInfo) that holds the projection, tiling and encryption data and is loaded on
 * demand. Parsing runs through loadFromProperties, which builds the reference sections first and
 * then, only when a header is wanted, the projection and tile settings that depend on them.
 * Coordinate conversions go through getInfo(), so the first call may reload the header from map.mf
 * under basePath. Static helpers walk folders recursively, turn every map.mf found into a
 * MapDescriptor and cache the combined list under type 1.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * info stays null until a header is loaded, and refSections is filled by loadFromProperties and
 * read by the bounds tests further down.
 */
public class MapDescriptor extends ItemRenderer {
    public MapInfo info;
    public int mapHeight;
    public int mapWidth;
    /**
     * Null until properties are parsed; containsPoint and isInside treat a null or empty array as
     * covering every point.
     */
    private GridParameter[] refSections = null;
    
    /**
     * Folder paths containing "/net/" pass type 13 to the superclass and all others pass type 1;
     * scanFile is handed on as the first argument of loadFromFileName.
     */
    public MapDescriptor(String urlFolder, boolean scanFile) {
        super(urlFolder.indexOf("/net/") == -1 ? 1 : 13);
        this.loadFromFileName(scanFile, urlFolder);
    }
    
    /**
     * Parses the bytes with a false first flag and an empty property file name, then replaces the
     * type chosen by super(1) with mode.
     */
    public MapDescriptor(byte[] mapFile, int mode) throws Exception {
        super(1);
        this.loadFromBytes(false, mapFile, "");
        this.type = mode;
    }
    
    /**
     * The URL prefix is basePath, the header's path and a slash, so basePath is expected to end
     * with a separator; getInfo() may load the header first.
     */
    public String getTileUrl(int col, int row) {
        MapInfo mapInfo = getInfo();
        return mapInfo.getPrefixedTileUrl(basePath + mapInfo.path + "/", col, row);
    }
    
    /**
     * True only when the header's path ends with ".pk"; this is unrelated to the static
     * hasScheme(String) further down, which looks for a colon.
     */
    public boolean hasScheme() {
        return getInfo().path.endsWith(".pk");
    }
    
    /**
     * Format versions 7 and up map to 1 and anything lower maps to 0, so formatVersion 6 gives 0.
     */
    public int getEncodingVersion() {
        return formatVersion >= 7 ? 1 : 0; 
    }
    
    /**
     * Loads the header on first use from getMapFileName(); any failure is rethrown as a
     * RuntimeException that carries only the original message.
     */
    public MapInfo getInfo() {
        if (info == null) {
            try {
                loadFromFileName(true, this.getMapFileName());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return info;
    }
    
    /**
     * Takes the first type-1 renderer of the given format; an empty result array makes maps[0]
     * throw ArrayIndexOutOfBoundsException.
     */
    public static ItemRenderer loadFirst(int format) {
        ItemRenderer[] maps = ItemRenderer.getByType(1, format);
        return maps[0];
    }
    
    
    /**
     * Compares the ground length of a 100-pixel horizontal run from the origin in both maps: if it
     * measures 200 here and 100 in map, the ratio is 2.0. A zero length in map gives Infinity or
     * NaN, following double division.
     */
    public double getScaleRatio(MapDescriptor map) {
        RouteBase projection = getInfo().projection;
        RouteBase otherProjection = map.getInfo().projection;
        
        double length = projection.toCoordinate(0, 0).distanceTo(projection.toCoordinate(100, 0));
        
        return length / otherProjection.toCoordinate(0, 0).distanceTo(otherProjection.toCoordinate(100, 0));
    }
    
    
    /**
     * Returns null when the projection throws, after logging the pixel position and the map name.
     */
    public GeoPoint2 toGeo(int coordX, int coordY) {
        GeoPoint2 geoPT = null;
        try {
            geoPT = getInfo().projection.toCoordinate(coordX, coordY);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorWithCause("toCoordinate() x=" + coordX + " y" + coordY + " " + getInfo().name, e);
        }
        return geoPT;
    }
    
    /**
     * On a projection failure a fresh {0, 0} array is returned instead of null.
     */
    public int[] toXy(GeoPoint2 coord) {
        int[] coorPoint = null;
        
        try {
            coorPoint = getInfo().projection.toXyPoint(coord);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("toXyPoint() " + e);
            coorPoint = new int[2];
        }
        
        return coorPoint;
    }
    
  
    /**
     * Hands reuse to the projection; on failure a new {0, 0} array is returned rather than reuse,
     * so callers must use the return value.
     */
    public int[] toXyReuse(GeoPoint2 coord, int[] reuse) {
        int[] coorPoint = null;
        
        try {
            coorPoint = getInfo().projection.toXyPoint(coord, reuse);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("toXyPoint() " + e);
            coorPoint = new int[2];
        }
        
        return coorPoint;
    }
    /**
     * Same as toXyReuse but with an offset into reuse; the failure fallback is a new {0, 0} array
     * that ignores offset.
     */
    public int[] toXyInto(GeoPoint2 coord, int[] reuse, int offset) {
        int[] coorPoint = null;
            
        try{
            coorPoint = getInfo().projection.toXyPoint(coord, reuse, offset);
        }catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("toXyPoint() " + e);
            coorPoint = new int[2];
        }
        
        return coorPoint;
    }
    
    /**
     * XORs the file name hash with both dimensions, so equal dimensions cancel out: mapHeight 1024
     * and mapWidth 1024 leave just the file name hash.
     */
    @Override
    public int hashCode() {
        return fileName.hashCode()^mapHeight^mapWidth;
    }
    
    /**
     * Requires the same file name and equal hashes, which for equal names amounts to an equal
     * mapHeight XOR mapWidth.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof MapDescriptor && ((MapDescriptor)other).fileName.equals(fileName) && this.hashCode() == ((MapDescriptor)other).hashCode();
    }
    
    /**
     * Any Throwable, including the checked Exceptions raised below, goes through rethrow, so it
     * leaves this method without being declared.
     */
    @Override
    protected void loadFromProperties(boolean headerWanted, PropertyTable props, String propFileName) {
        try {
            super.loadFromProperties(headerWanted, props, propFileName);
            
            // mapPath only labels error messages: the property file name if given, else fileName,
            // else an empty string.
            String mapPath = propFileName == null? "" : propFileName;
            
            if (mapPath.equals("") && fileName != null) {
                mapPath = fileName;
            }
            try {
                mapWidth = props.getInt("MapWidth");
                mapHeight = props.getInt("MapHeight");
                // Format 2 and older lists three corner points that form one section over the
                // whole image, at pixels (0,0), (mapWidth,0) and (mapWidth,mapHeight).
                if (formatVersion <= 2) {
                    GeoPoint2 topLeft = new GeoPoint2(props.getRequired("RefPointTopLeftLat"), props.getRequired("RefPointTopLeftLon"));
                    GeoPoint2 topRight = new GeoPoint2(props.getRequired("RefPointTopRightLat"), props.getRequired("RefPointTopRightLon"));
                    GeoPoint2 bottomRight = new GeoPoint2(props.getRequired("RefPointBottomRightLat"), props.getRequired("RefPointBottomRightLon"));
                    refSections = new GridParameter[1];
                    refSections[0] = new GridParameter(new int[]{0, mapWidth, mapWidth}, new int[]{0, 0, mapHeight}, new GeoPoint2[]{topLeft, topRight, bottomRight});
                }
                if (formatVersion >= 3) {
                    Vector refs = new Vector();
                    // Reads RefSection0, RefSection1 and so on, and stops at the first missing
                    // index, so a gap hides every later section.
                    for (int i = 0;; i++) {
                        String refSection = (String) props.get("RefSection" + i);
                        if (refSection == null) {
                            break;
                        } else {
                            refs.addElement(new GridParameter(refSection));
                        }
                    }
                    refSections = new GridParameter[refs.size()];
                    for (int i = 0; i < refSections.length; i++) {
                        refSections[i] = (GridParameter) refs.elementAt(i);
                    }
                    // Zero sections is an error for format 3 and up, while format 2 and older
                    // always yields exactly one.
                    if (refSections.length <= 0) {
                        throw new Exception("No Reference Section found!");
                    }
                }
            } catch (RuntimeException e) {
                // Runtime parse failures become checked Exceptions prefixed with the map path; the
                // "No Reference Section found!" Exception is not a RuntimeException and passes
                // through unwrapped.
                throw new Exception("MapDescriptor1(\"" + mapPath + "\") " + e.getMessage());
            }
            
            // Header fields are filled only on request, and an existing info object is updated in
            // place instead of being replaced.
            if (headerWanted) {
                if (info == null) {
                    info = new MapInfo();
                }
                try {
                    info.name = props.getRequired("MapName").toString();
                    info.prefix = props.getRequired("MapPrefix").toString();
                    info.path = props.getRequired("MapPath").toString();
                    // Formats before 4 have no Projection key, so RouteBase.create gets null
                    // alongside the sections.
                    if (formatVersion >= 4) {
                        info.projection = RouteBase.create(props.getRequired("Projection"), refSections);
                    } else {
                        info.projection = RouteBase.create(null, refSections);
                    }
                    info.tiledColumns = props.getInt("TiledColumns");
                    info.tiledRows = props.getInt("TiledRows");
                    
                    info.tiledWidth = props.getInt("TiledWidth");
                    info.tiledHeight = props.getInt("TiledHeight");
                    // Optional keys default to 0 when absent; the tile offset is read from the
                    // MapVersion key.
                    info.tiledDelimiter = props.getIntOrZero("TiledDelimiter");
                    info.maxZ = props.getIntOrZero("MaxZ");
                    info.contentKeyId = props.getIntOrZero("ContentKeyId");
                    info.tileOffset = props.getIntOrZero("MapVersion");
                    
                    // Before format 5 there is no EncryptionMode key: a nonzero ContentKeyId sets
                    // mode 1, otherwise the current encryptionMode is kept, which is 0 for a new
                    // MapInfo.
                    if (formatVersion >= 5) {
                        info.encryptionMode = props.getIntOrZero("EncryptionMode");
                    } else {
                        if (info.contentKeyId != 0) {
                            info.encryptionMode = 1;
                        }
                    }
                    
                    if (formatVersion >= 6) {
                        // Content and license ids are hex strings turned into bytes only when not
                        // blank; blank or missing keys leave the fields unchanged.
                        String cid = props.getOrEmpty("ContentId");
                        if (cid != null && cid.trim().length() > 0) {
                            info.contentId = StringUtil.hexToBytes(cid);
                        }
                        String lid = props.getOrEmpty("LicenseId");
                        if (lid != null && lid.trim().length() > 0) {
                            info.licenseId = StringUtil.hexToBytes(lid);
                        }
                        info.remoteKeyNr = props.getIntOrZero("Remotekeynr");
                    }
                    
                    // A non-linear projection gets its scale as ground distance per pixel: the
                    // distance from pixel (0,0) to (0,mapWidth) divided by mapWidth, so 5000 over
                    // 1000 pixels gives 5.0.
                    if (info.projection instanceof LinearProjection) {
                        info.scale = ((LinearProjection) info.projection).scale;
                    } else {
                        double widthDis = info.projection.toCoordinate(0, 0).distanceTo(info.projection.toCoordinate(0, mapWidth));
                        info.scale = widthDis / mapWidth;
                    }
                    
                    // TileInfo is created after the other header fields, from this descriptor and
                    // the TileInfo value, which is empty when the key is absent.
                    info.tileInfo = TileInfo.create(this, props.getOrEmpty("TileInfo"));
                } catch (RuntimeException e) {
                    throw new Exception("MapDescriptor2(\"" + mapPath + "\") " + e.getMessage());
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }
    
    public String getScaleText() {
        RouteBase projection = getInfo().projection;
        // Only a non-linear, non-null projection produces a label; a linear or missing projection
        // returns null.
        if (!(projection instanceof LinearProjection) && projection != null) {
            try {
                // Width is measured along the top edge and height along the left edge, so
                // distances of 12345 and 8000 give "12x8km".
                GeoPoint2 p00 = projection.toCoordinate(0, 0);
                GeoPoint2 p01 = projection.toCoordinate(mapWidth, 0);
                GeoPoint2 p10 = projection.toCoordinate(0, mapHeight);
                // The size is whole kilometres per side; any projection error yields null.
                return (int) p00.distanceTo(p01) / 1000 + "x" + (int) p00.distanceTo(p10) / 1000 + "km";
            } catch (Exception e) {
            }
        }
        return null;
    }
    
  
    /**
     * Without a basePath the bare name "map.mf" is returned; otherwise basePath must already end
     * with a separator.
     */
    public String getMapFileName() {
        return basePath != null ? basePath + "map.mf" : "map.mf";
    }
    
   
    @Override
    public void loadFromFile(boolean headerWanted, FileConnection fc) throws IOException, LocalizedException {
        super.loadFromFile(headerWanted, fc);
        basePath = "file://" + fc.q();
    }

    /**
     * Writes the descriptor back in property form. Format 2 and older is raised to 3 on this
     * object, because the output uses RefSection lines instead of corner keys.
     */
    @Override
    public String toPropertyString(boolean headerWanted) {
        StringBuffer buf = new StringBuffer(512);
        
        if (formatVersion <= 2) {
            formatVersion = 3;
        }
        
        buf.append(super.toPropertyString(headerWanted));
        buf.append("\n").append("MapWidth").append("=").append(mapWidth).append("\n").append("MapHeight").append("=").append(mapHeight).append("\n");
        
        if (refSections != null) {
            for (int i = 0; i < refSections.length; i++) {
                buf.append("RefSection" + i).append("=").append(refSections[i].toString()).append("\n");
            }
        }
        
        // Without the header, only the superclass output, the dimensions and the sections are
        // written.
        if (!headerWanted) {
            return buf.toString();
        }
        
        // The local info comes from getInfo(), which loads the header if it has not been read yet.
        MapInfo info = getInfo();
        
        return buf.append("\n").append("MapName").append("=").append(info.name).append("\n").append("MapPrefix").append("=").append(info.prefix)
                .append("\n").append("TiledColumns").append("=").append(info.tiledColumns).append("\n").append("TiledRows").append("=")
                .append(info.tiledRows).append("\n").append("TiledWidth").append("=").append(info.tiledWidth).append("\n").append("TiledHeight")
                .append("=").append(info.tiledHeight).toString();
    }
    
   
    /**
     * Recursively gathers maps under searchFolderPath into target, adds atlas.mf paths to
     * atlasList when one is given, and collects load error messages in errors when one is given.
     */
    private static void collectMaps(String searchFolderPath, StringBuffer errors, Vector target, Vector atlasList) {
        FileConnection fc = (FileConnection) ConnectionFactory.openConnection(searchFolderPath, Connector.READ);
        // When fc.m() is false the connection is closed and nothing is collected.
        if (!fc.m()) {
            fc.d();
            return;
        }
        
        // When fc.n() is true, a map.mf under this path stops the scan here: recursion goes
        // straight to it and the sibling entries are skipped.
        if (fc.n()) {
            String mapDescriptor = fc.r() + "map.mf";
            
            if (AppStorage.directoryExists(mapDescriptor)) {
                collectMaps(mapDescriptor, errors, target, atlasList);
            } else {
                // Otherwise an atlas.mf path is recorded, and recursion enters each entry that has
                // no dot or whose lower-cased name contains map.mf.
                String atlasDescriptor = fc.r() + "atlas.mf";
                if (atlasList != null && AppStorage.directoryExists(atlasDescriptor)) {
                    atlasList.addElement(atlasDescriptor);
                }
                
                for (Enumeration en = fc.list("*", true); en.hasMoreElements();) {
                    String filename = en.nextElement().toString();
                    
                    if (filename.indexOf('.') == -1 || filename.toLowerCase().indexOf("map.mf") != -1) {
                        collectMaps(fc.r() + filename, errors, target, atlasList);
                    }
                }
            }
        } else {
            // Any other path counts only if it contains map.mf; the descriptor is then built from
            // fc.r() without scanning, and a failure is added to errors after a blank line instead
            // of stopping the walk.
            String fullPath = fc.p();
            if (fullPath.indexOf("map.mf") != -1) {
                try {
                    String folderPath = fc.r();
                    target.addElement(new MapDescriptor(folderPath, false));
                } catch (Exception e) {
                    if (errors != null) {
                        errors.append("\n\n");
                        errors.append(e.getMessage());
                    }
                }
            }
        }
        // The connection is closed here and on the early return above.
        fc.d();
        
    }
    private static boolean hasScheme(String path){
        return path.indexOf(':',5)>0;   
    }

    /**
     * Scans fullFolder first, then the normalized appPath of each storage root plus "maps/", then
     * the download directory, all into one vector; the full list replaces the type-1 cache and is
     * returned.
     */
    public static ItemRenderer[] findMaps(String fullFolder, StringBuffer errors, Vector atlasList, boolean addSearchfolder) throws Exception {
        Vector mapVec = new Vector();
        collectMaps(fullFolder, errors, mapVec, atlasList);
        boolean scheme=hasScheme(fullFolder);
        StorageRoot[] roots = AppStorage.getRoots();
        for (int i = 0; i < roots.length; i++) {
            // A failure on one root is logged and the loop goes on to the next root.
            try {
                if(roots[i].appPath != null){
                    String appRoot = StringUtil.normalizePath(roots[i].appPath) + "maps/";
                    // A root is scanned only when its hasScheme result matches fullFolder's, and
                    // skipped when it equals fullFolder so that folder is not listed twice.
                    if(scheme==hasScheme(appRoot)){
                        if (!appRoot.equals(fullFolder)) {
                            collectMaps(appRoot, errors, mapVec, atlasList);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.writeLine("E = " + e.toString());
            }
        }
        
        // The loader's enabled flag is set to the opposite of addSearchfolder while the download
        // directory is scanned, then restored to its earlier value.
        try {
            MapLoader loader = MapLoader.getInstance();
            boolean oldMode = loader.getLoadEnabled();
            if (addSearchfolder) {
                loader.setLoadEnabled(false);
            } else {
                loader.setLoadEnabled(true);
            }
            // Maps from the download directory go into the same vector as all the others.
            String downloadPath = MapDownloadTask.getMapsDirectory();
            if (downloadPath != null) {
                String netPath = StringUtil.normalizePath(downloadPath);
                Vector netMapVec = new Vector();
                collectMaps(netPath, errors, mapVec, atlasList);
            }
            loader.setLoadEnabled(oldMode);
        } catch (Exception e) {
            AppLog.logErrorWithCause("Net reload", e);
        }
        
        ItemRenderer[] mapList = ItemRenderer.fromVector(mapVec);
        ItemRenderer.putCache(1, mapList);
        return mapList;
    }
    
    /**
     * Returns the renderers registered under type 1, the type that findMaps caches.
     */
    public static ItemRenderer[] getAllMaps() {
        return ItemRenderer.getAllByType(1);
    }
    
    /**
     * Covariant override that returns this object typed as MapDescriptor.
     */
    @Override
    public MapDescriptor getSelf() {
        return this;
    }

    /**
     * Returns 0 when every check that applies passes, 1 when the content-key check fails and 2
     * when the mode 3 license check fails; messages go to errorMessage only if it is non-null.
     */
    @Override
    public int checkEncryption(StringBuffer errorMessage) {
        MapInfo mapInfo = getInfo();
        
        boolean contentKeyCheck = true;
        
        // Mode 3 needs a license for contentId whose version equals remoteKeyNr, and a lookup
        // error counts as no license; passing replaces the content-key check.
        if (mapInfo.encryptionMode == 3) {
            try {
                License lic = LicenseManager.getInstance().findLicense(mapInfo.contentId);
                if (lic == null) {
                    return 2;
                }
                if (lic.version != mapInfo.remoteKeyNr) {
                    return 2;
                }
            } catch (Exception e) {
                return 2;
            }
            contentKeyCheck = false;
        }
        
        // Mode 4 skips the content-key check only when remoteKeyNr is 0; otherwise an error is
        // logged and the content-key check still runs.
        if (mapInfo.encryptionMode == 4) {
            if (mapInfo.remoteKeyNr == 0) {
                contentKeyCheck = false;
            } else {
                AppLog.logError("EncryptionMode: ENCRYPTION_MODE_PROF with remotekeynr!=0 ist not implemented yet!" + mapInfo.remoteKeyNr);
            }
        }
        
        // Mode 5 skips the content-key check entirely.
        if (mapInfo.encryptionMode == 5) {
            contentKeyCheck = false;
        }
        
        if (!contentKeyCheck) {
            return 0;
        }
        
        // A zero contentKeyId passes without any key check.
        if (mapInfo.contentKeyId != 0) {
            
            KeyBlock keyblock = null;
            try {
                // A key block is made for remoteKeyNr and its checksum must equal contentKeyId, so
                // checksum 4711 against contentKeyId 4712 returns 1.
                keyblock = KeyCipher.createKeyBlock(null, mapInfo.remoteKeyNr);
            } catch (Exception e) {
                AppLog.logError("Could not create ContentKey!");
                if (errorMessage != null) {
                    errorMessage.append("0118 ContentKey konnte nicht erzeugt werden!");
                }
                return 1;
            }
            if (keyblock.checksum != mapInfo.contentKeyId) {
                AppLog.logError("ContentkeyId (device): " + keyblock.checksum);
                AppLog.logError("mContentKeyId(device): " + mapInfo.contentKeyId);
                if (errorMessage != null) {
                    errorMessage.append("0117 Karte wurde f\u00fcr ein anderes Telefon erzeugt!");
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Unlike toXy, returns null both on failure and outside the open pixel range: for a
     * 1000-pixel-wide map x must be 1 to 999, so column 0 is rejected.
     */
    public int[] toXyIfInside(GeoPoint2 coord) {
        int[] coorPoint = null;

        try {
            coorPoint = getInfo().projection.toXyPoint(coord);
            if (coorPoint != null && coorPoint[0] > 0 && coorPoint[1] > 0
                    && mapWidth > coorPoint[0] && mapHeight > coorPoint[1]) {
                return coorPoint;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("toXyPoint() " + e);
        }

        return null;
    }

    /**
     * Tests the box spanned by each section's first and third points, and the point counts as
     * contained if any box holds it.
     */
    public boolean containsPoint(GeoPoint2 coord) {
        if (refSections != null && refSections.length > 0) {
            for (int i = 0; i < refSections.length; i++) {
                GridParameter ref = refSections[i];

                if (coord.isWithin(ref.points[0].coordinate, ref.points[2].coordinate)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /*
     * Contains Point? True as well when there are no reference sections.
     */

    @Override
    public boolean isInside(GeoPoint2 coord) {

        // Passes the first three points of each section to isWithin, where containsPoint passes
        // two; any match returns true.
        if (refSections != null && refSections.length > 0) {
            for (int i = 0; i < refSections.length; i++) {
                GridParameter ref = refSections[i];

                if (coord.isWithin(ref.points[0].coordinate, ref.points[1].coordinate, ref.points[2].coordinate)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /***************************************************************************
     * Returns true if the map contains one of the sampled points of the
     * PointList or its last point
     */

    public boolean containsAny(PointList bb) {
        // Lists of more than 32 points are sampled every 32nd element and the last point is always
        // tested: with 100 points, indices 0, 32, 64 and 96 are checked, then 99. At least one
        // point is needed, since the final lookup uses szColl - 1.
        int szColl = bb.size();
        int pos = 0;
        int step = 1;
        if (szColl > 32) {
            step = 32;
        }

        Object[] elems = bb.toArray();
        while (pos < szColl) {
            GeoPoint2 geoElem = (GeoPoint2) elems[pos];

            if (isInside(geoElem)) {
                return true;
            }
            pos = pos + step;
        }

        return isInside((GeoPoint2) bb.get(szColl - 1));
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

}
