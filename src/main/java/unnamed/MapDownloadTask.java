/*
 * Downloads the map tiles a track passes over. It also holds static helpers that read map
 * descriptors from the loader properties, load atlases and remove map folders of other
 * resolutions. schedulePreload samples the track for a missing tile and posts a ZoomPreloader,
 * which leads to this task's execute and downloadMapsFrom. That method gathers tile paths and URLs
 * through collectTileKeys, collectLineTiles, collectTilesAround and addTile, which share the
 * descriptor, layout, map path and last added tile as fields, then fetches each missing file. The
 * static isPreloading and lastTourHash, shared with ZoomPreloader and ConfirmPreloadListener, stop
 * repeated scans of one tour.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public class MapDownloadTask extends BackgroundTask
{
   /**
    * Prefix for local tile paths: the normalized folder of the descriptor's map file plus the
    * layout path, set in collectTileKeys.
    */
   private String mapPath;
   private MapAtlas map;
   private Track tour;
   private Action finishTask;
   
   /**
    * Set when schedulePreload posts a preloader and cleared by ZoomPreloader.run, so no second
    * preloader is posted while one is pending.
    */
   static boolean isPreloading = false;
   /**
    * Hash of a tour already scanned or declined; schedulePreload ignores a tour with this hash,
    * and posting a preload resets it to 0.
    */
   static int lastTourHash;
   private MapDescriptor tileSource;
   private MapInfo layout;
   /**
    * Last tile added by addTile; addTile skips an immediate repeat of it, and collectLineTiles
    * skips a segment that ends in it.
    */
   private int lastTileX;
   private int lastTileY;

   public MapDownloadTask(MapAtlas map, Track tour)
   {
      this.map = map;
      this.tour = tour;
   }
   
   @Override
   public void onStart()
   {
      GuiMaster.showWaitDialog(true);
   }

   @Override
   public void execute() throws Exception
   {
      // A missing tour or map skips the download without setting an error.
      if (tour != null && map != null)
      {
         downloadMapsFrom(0);
      }
      if (finishTask != null)
      {
         finishTask.run();
         finishTask = null;
      }
   }

   @Override
   public void onComplete()
   {
      // The wait dialog opened in onStart is closed whether or not the download failed.
      if (this.error != null)
      {
         AppLog.reportFailure("Herunterladen der Daten abgebrochen.", error, false);
      }
      GuiMaster.showWaitDialog(false);
   }

   /**
    * Loads the atlas files of the descriptor's group, then looks the atlas up by name with false
    * and, if that finds nothing, with true; the result may still be null.
    */
   public static MapAtlas resolveAtlas(MapDescriptor2 match) throws Exception
   {
      loadMapAtlas(match.group);
      MapAtlas atlas = MapAtlas.findAtlas(match.name, false);
      if (atlas == null)
      {
         atlas = MapAtlas.findAtlas(match.name, true);
      }
      return atlas;
   }

   /**
    * Returns how many files were handled, stopping at the first one where downloadMap reports a
    * cancel. Descriptors from idx on all feed one table, so a path shared by several descriptors
    * is fetched once.
    */
   public int downloadMapsFrom(int idx) throws Exception
   {
      MapLayer3[] descs = map.getMapDescriptors();
      // ensure valid keys
      map.initKeys();

      int mapCount = descs.length;
      // Keys are local tile paths; values are tile URLs, empty when none was built.
      Hashtable files = new Hashtable();

      // determine affected files and the respective urls
      for (int i = idx; i < mapCount; i++)
      {
         files = collectTileKeys(descs[i].descriptor, files);
      }
      int totalCount = files.size(), count = 0;
      Enumeration keys = files.keys();
      while (keys.hasMoreElements())
      {
         Object path = keys.nextElement();
         Object url = files.get(path);
         boolean ok = true;
         try
         {
            // A tile that throws HttpStatusException keeps ok true, so it is counted and the loop
            // goes on.
            ok = downloadMap((String) path, (String) url, count, totalCount);
         }
         catch (HttpStatusException katex)
         {
         }
         if (!ok)
         {
            // The order of files follows the Hashtable's enumeration, not the track.
            return count;
         }
         count++;
      }
      return count;
   }

   public static boolean isMapStorageReady()
   {
      boolean ready = MapLoader.getInstance().hasPropertiesFile();
      return ready;
   }

   /**
    * Returns true only when it posts a preloader. That needs at least two points, a hash other
    * than lastTourHash and net loading off, then no pending preload and a missing tile on the
    * atlas's first map.
    */
   public static boolean schedulePreload(MapAtlas map, int idx, final Track tour,
         boolean showDialog, int delay)
   {
      if (map != null
            && tour != null
            && tour.getTotalCount() > 1
            && tour.hashCode() != lastTourHash
            && !MapLoader.getInstance().getLoadEnabled())
      {
         if (!isPreloading && hasMissingTiles(tour, map.getMap(0)))
         {
            // Clearing the hash lets the tour be scanned again later, unless
            // ConfirmPreloadListener records it after a No.
            lastTourHash = 0;
            isPreloading = true;
            GuiMaster.postDelayed(new ZoomPreloader(showDialog, map, tour), delay);
            return true;
         }
         else
         {
            // This branch is also reached while a preload is pending, which likewise marks the
            // tour as scanned.
            lastTourHash = tour.hashCode(); // skip next scans until the tour
                                             // was changed
         }
      }
      return false;
   }

   /**
    * Shows a counter such as "3 von 10" and loads the file only if it does not exist yet. It
    * returns false only when GuiMaster reports busy before a needed load, which the caller treats
    * as a cancel.
    */
   private static boolean downloadMap(String path, String url, int idx,
         int totalCount) throws Exception
   {
      GuiMaster.updateWaitDialog(idx + " von " + totalCount);
      if (!FileTask.exists(path))
      {
         // check user cancelled
         if (GuiMaster.isBusy())
            return false;

         // An empty URL (none built for the tile) fetches the tile by its path below "/net".
         MapLoader.getInstance().loadFileWithStatus(path, url.length() == 0 ? null : url, -1, null);
      }
      return true;
   }

   /**
    * Adds one descriptor's tiles to files, or to a new table when files is null. These are the
    * tiles around the first point at half a tile width, those along each track segment, and the
    * tile under each segment point. It sets the fields the helpers read, so it must run before
    * them.
    */
   public Hashtable collectTileKeys(MapDescriptor descriptor, Hashtable files)
   {
      this.tileSource = descriptor;
      if (files == null)
      {
         files = new Hashtable();
      }
      layout = descriptor.getInfo();
      int tileWidth = layout.tiledWidth, tileHeight = layout.tiledHeight;
      mapPath = StringUtil.normalizePath(FileTask.parentPath(descriptor.getMapFileName())) + layout.path;
      PointList points = tour.getPoints();
      int count = points.size();
      // xy is reused: after each toXyReuse call it holds the pixel position of the converted
      // point.
      int[] xy = new int[2];
      TrackPoint pt1, pt0;
      Object[] arr = points.toArray();

      if (count > 1)
      {
         // add actual sequence and preload on next zoomlevel
         descriptor.toXyReuse((TrackPoint) arr[0], xy);
         collectTilesAround(xy[0], xy[1], tileWidth, tileHeight, tileWidth / 2,
               files);
         // check and add the track segments in the range
         for (int i = 1; i < count; i++)
         {
            pt1 = (TrackPoint) arr[i];
            // The previous position is copied out before xy is overwritten; it becomes the segment
            // start.
            int x0 = xy[0], y0 = xy[1];
            descriptor.toXyReuse(pt1, xy);
            collectLineTiles(x0, y0, xy[0], xy[1], files);
         }
      }
      // Segment points are used only when there are at least two; each adds just the tile it falls
      // in, without neighbours.
      PointList segments = tour.getSegments();
      count = segments.size();
      if (count > 1)
      {
         pt0 = (TrackPoint) segments.get(0);
         descriptor.toXyReuse(pt0, xy);
         for (int i = 0; i < count; i++)
         {
            descriptor.toXyReuse((TrackPoint) segments.get(i), xy);
            // Integer division maps pixels to tile indices: with 256-pixel tiles, x = 700 gives
            // tile 2.
            addTile(xy[0] / tileWidth, xy[1] / tileHeight, files);
         }
      }
      return files;
   }

   /**
    * Adds tiles for the segment from (x0,y0) to (x1,y1). If the end lies in the last added tile,
    * nothing is done. Otherwise it adds the tiles 120 pixels around the end and, for longer
    * segments, steps along the line.
    */
   private void collectLineTiles(int x0, int y0, int x1, int y1, Hashtable files)
   {
      float dx = x0 - x1, dy = y0 - y1;
      int tileWidth = layout.tiledWidth, tileHeight = layout.tiledHeight;
      // The squared lengths are truncated to int; they are only compared with each other and with
      // 1000.
      int dx2 = (int) (dx * dx), dy2 = (int) (dy * dy);
      // collect the new area to download
      int tx1 = x1 / tileWidth, ty1 = y1 / tileHeight;
      // addTile updates the last tile on every new entry, so a segment ending in that tile adds
      // nothing at all.
      if (tx1 != lastTileX || ty1 != lastTileY)
      {
         // always check the tiles around
         collectTilesAround(x1, y1, tileWidth, tileHeight, 120, files);
         // check the tiles by length
         if (dx2 + dy2 > 1000)
         {
            // Squared length over 1000 means just over 31 pixels. The longer axis drives the walk,
            // so the slope factor is about 1 or less and steps along the other axis stay within
            // about 121 pixels.
            boolean clarifyX = dx2 > dy2;
            float sfactor = clarifyX ? dy / dx : dx / dy;

            // absolute length x,y
            float dx3 = dx < 0 ? -1 * dx : dx;
            float dy3 = dy < 0 ? -1 * dy : dy;

            if (clarifyX)
            {
               // Starting from the end with the smaller coordinate lets i count upward; the slope
               // factor has the same sign from either end.
               if (x0 > x1)
               {
                  x0 = x1;
                  y0 = y1;
               }
               // Example: from (0,0) to (300,100), dx = -300 and dy = -100, so sfactor is 1/3.
               // Steps at i = 0, 121 and 242 probe (0,0), (121,40) and (242,80).
               for (int i = 0; i < dx3; i += (120 + 1))
               {
                  // goes to x dimension, factor = dy/dx
                  // calc new tile coordinates
                  collectTilesAround(i + x0, (int) (i * sfactor + y0),
                        tileWidth, tileHeight, 120, files);
               }
            }
            else
            {
               if (y0 > y1)
               {
                  x0 = x1;
                  y0 = y1;
               }
               for (int i = 0; i < dy3; i += (120 + 1))
               {
                  // goes to y dimension, factor = dx/dy
                  // calc new tile coordinates
                  collectTilesAround((int) (i * sfactor + x0), i + y0,
                        tileWidth, tileHeight, 120, files);
               }
            }
         }
      }
   }

   /**
    * Adds the tile under (px,py) and the tiles under its four diagonal offsets. With 256-pixel
    * tiles, point (250,10) and distance 120, only tiles (0,0) and (1,0) result, because Java
    * division truncates -110/256 to 0.
    */
   private void collectTilesAround(int px, int py, int tileWidth,
         int tileHeight, int distance, Hashtable files)
   {
      addTile(px / tileWidth, py / tileHeight, files);
      addTile((px + distance) / tileWidth, (py + distance) / tileHeight, files);
      addTile((px + distance) / tileWidth, (py - distance) / tileHeight, files);
      addTile((px - distance) / tileWidth, (py + distance) / tileHeight, files);
      addTile((px - distance) / tileWidth, (py - distance) / tileHeight, files);
   }

   /**
    * Verify by index if the tile was already set, only once per call.
    */
   private void addTile(int tx, int ty, Hashtable files)
   {
      // Negative indices are skipped, and an immediate repeat of the last tile is skipped before
      // its path is built. For any other repeat the table key keeps the first URL stored.
      if ((tx != lastTileX || ty != lastTileY) && tx >= 0 && ty >= 0)
      {
         String path = layout.getPrefixedTileUrl(mapPath, tx, ty);
         String file = layout.buildTileUrlAt(tx, ty);
         // Hashtable does not accept null values, so a missing URL is stored as an empty string.
         if (file == null)
            file = "";
         if (!files.containsKey(path))
         {
            files.put(path, file);
            lastTileX = tx;
            lastTileY = ty;
         }
      }
   }

   /**
    * Returns the first normal map whose sections contain both points, or null, so list order
    * decides between overlapping maps.
    */
   public static MapDescriptor2 findMatchingMapDescriptor(GeoPoint2 p1,
         GeoPoint2 p2) throws Exception
   {
      MapDescriptor2 matchMap = null;
      // Type 1 selects normal maps only; loadMapDescriptors returns null when none are found, and
      // then no map matches.
      MapDescriptor2[] mapDescriptors = loadMapDescriptors(1);
      for (int i = 0; mapDescriptors != null && i < mapDescriptors.length; i++)
      {
         // both points have to be within the map
         if (mapDescriptors[i].coversArea(p1, p2))
         {
            matchMap = mapDescriptors[i];
            break;
         }
      }
      return matchMap;
   }

   /**
    * Reads descriptors from keys map_name0, map_name1, and so on, prefixed with "height_" for
    * height maps, up to 100 and stopping at the first missing name. Versions default to 0.
    * Sections run from map_refsection<i>_0 up to the first empty one, 20 at most.
    */
   private static void readMapDescriptors(PropertyTable ini, boolean isHeightMap,
         Vector descriptors) throws Exception
   {
      String index = isHeightMap ? "height_" : "";
      // The buffer is reused for every map; only its filled prefix is copied out, so entries left
      // from an earlier map are never read.
      GridParameter[] grids = new GridParameter[20];
      for (int i = 0; i < 100; i++)
      {
         String mapName = (String) ini.get(index + "map_name" + i);
         if (mapName == null)
            break;
         int version = ini.getIntOrZero(index + "map_version" + i);
         int sect;
         for (sect = 0; sect < 20; sect++)
         {
            String section = ini.getOrEmpty(index + "map_refsection" + i + "_"
                  + sect);
            if (section.length() == 0)
            {
               break;
            }
            grids[sect] = new GridParameter(section);
         }
         // A map with no sections keeps null rather than an empty array.
         GridParameter[] gridSections = null;
         if (sect > 0)
         {
            gridSections = new GridParameter[sect];
            System.arraycopy(grids, 0, gridSections, 0, gridSections.length);
         }
         MapDescriptor2 desc = new MapDescriptor2(mapName, gridSections, version);
         desc.heightMap = isHeightMap;
         descriptors.addElement(desc);
      }
   }

   /**
    * type is a bit mask: bit 1 adds normal maps and bit 2 height maps, normal ones first, so 3
    * reads both. It throws when the loader has no properties and returns null, not an empty array,
    * when nothing is found.
    */
   public static MapDescriptor2[] loadMapDescriptors(int type) throws Exception
   {
      final PropertyTable ini = MapLoader.getInstance().getProperties();
      if (ini == null)
      {
         throw new Exception(
               "Einstellungen konnten nicht geladen werden. Eventuell keine Netzverbindung"
               + "(z.B. kein APN aktiv?)");
      }
      Vector descriptors = new Vector();

      if ((type & 1) != 0)
      {
         readMapDescriptors(ini, false, descriptors);
      }
      if ((type & 2) != 0)
      {
         readMapDescriptors(ini, true, descriptors);
      }
      MapDescriptor2[] mapDescriptors = null;
      int count = descriptors.size();
      if (count > 0)
      {
         mapDescriptors = new MapDescriptor2[descriptors.size()];
         for (int i = 0; i < count; i++)
         {
            mapDescriptors[i] = (MapDescriptor2) descriptors.elementAt(i);
         }
      }
      return mapDescriptors;
   }

   /**
    * Loads <maps>/<group>/atlas.mf, then each sub map's map.mf named by mapName0, mapName1 and so
    * on, up to 100 or the first gap. Any failure deletes atlas.mf, ignores a failed delete and
    * rethrows the original exception.
    */
   public static void loadMapAtlas(String group) throws Exception
   {
      String mapsDir = getMapsDirectory();
      String mapDir = mapsDir + "/" + group;
      String file = mapDir + "/atlas.mf";
      final MapLoader loader = MapLoader.getInstance();
      // try to access the atlas data, on error delete the atlas file
      try
      {
         byte[] info = loader.loadFileRaw(file);
         // A null result loads no sub maps and throws nothing.
         if (info != null)
         {
            // load the submaps
            PropertyTable ini = new PropertyTable();
            ini.load(new ByteArrayInputStream(info));
            for (int i = 0; i < 100; i++)
            {
               String mapName = (String) ini.get("mapName" + i);
               if (mapName == null)
                  break;
               loader.loadFile(mapDir + "/" + mapName + "/map.mf");
            }
         }
      }
      catch (Exception invalgr)
      {
         try
         {
            FileTask.delete(file);
         }
         catch (Exception e)
         {
         }
         throw invalgr;
      }
   }

   /**
    * Deletes the local copy of a net map: the folder &lt;maps&gt;/&lt;group&gt;/&lt;name&gt;/.
    */
   public static void removeMap(MapDescriptor2 descriptor) throws IOException,
         LocalizedException
   {
      FileTask.deletePath(getMapsDirectory() + "/" + descriptor.group + "/"
            + descriptor.name + "/", false);
   }

   /**
    * Checks every (count/10)-th track point, or only the first when there are fewer than ten: 25
    * points give a step of 2 and 13 checks. It returns true at the first checked tile whose file
    * is missing; any exception, including from a null map, gives false.
    */
   private static boolean hasMissingTiles(final Track tour, MapDescriptor map)
   {
      try
      {
         MapInfo layout = map.getInfo();
         PointList points = tour.getPoints();
         Object[] arr = points.toArray();
         int count = points.size();
         int mod = count / 10;
         if (mod == 0)
            mod = count;

         if (count > 1 && map != null)
         {
            int[] xy = new int[2];
            int px = 0, py = 0, tx, ty;
            for (int i = 0; i < count; i += mod)
            {
               xy = map.toXyReuse((TrackPoint) arr[i], xy);
               tx = xy[0] / layout.tiledWidth;
               ty = xy[1] / layout.tiledHeight;
               if (tx != px || ty != py)
               {
                  py = ty;
                  px = tx;
                  // check the tile folder the view reads
                  String path = map.getTileUrl(px, py);
                  if (!FileTask.exists(path))
                  {
                     return true;
                  }
               }
            }
         }
      }
      catch (Exception ex)
      {
      }
      return false;
   }

   /**
    * Builds <net path>/<resolution>/maps, for example <net path>/256x256/maps.
    */
   public static String getMapsDirectory() throws IOException, LocalizedException
   {
      String mapsRoot = MapLoader.getInstance().getNetPath();
      String resolution = getMapResolution(), path = null;
      if (resolution != null)
         path = mapsRoot + '/' + resolution + "/maps";
      return path;
   }

   /**
    * Lists everything under the net path and returns an array as long as that listing. Only paths
    * that pass both connection checks and lack the resolution string are set; the rest stay null.
    * Returns null when none qualifies or the listing throws.
    */
   public static String[] findObsoleteMapDirs()
   {
      FileConnection conn = null;
      try
      {
         String mapsRoot = MapLoader.getInstance().getNetPath();
         String resolution = getMapResolution();
         if (resolution != null)
         {
            // enumerate all directories
            PointList list = new PointList();
            FileTask.listRecursive(mapsRoot, list);
            Object[] paths = list.toArray();
            String[] exclude = new String[list.size()];
            boolean isExclude = false;
            
            for (int i = 0; i < list.size(); i++)
            {
               if (paths[i] != null)
               {
                  String path = paths[i].toString();
                  try
                  {
                     conn = (FileConnection)ConnectionFactory.openConnection(path);
                     if (conn.m() && conn.n())
                     {
                        // This is a plain substring test, so a path containing the resolution
                        // string anywhere is kept.
                        if (path.indexOf(resolution) == -1)
                        {
                           exclude[i] = path;
                           isExclude = true;
                        }
                     }
                  }
                  catch (Exception ex)
                  {
                  }
                  finally {
                     if (conn != null)
                     {
                        conn.d();
                        conn = null;
                     }
                  }
               }
            }
            if (isExclude)
               return exclude;
         }
      }
      catch (Exception ex)
      {
      }
      
      return null;
   }
   
   /**
    * Any exception from finding or deleting ends this call without being reported.
    */
   public static void deleteObsoleteMaps()
   {
      try
      {
         // collect dirs
         String[] paths = findObsoleteMapDirs();
         if (paths != null)
         {
            FileTask.deleteAll(paths, false);
         }
      }
      catch (Exception ignored)
      {
      }
   }

   /**
    * Picks the folder name from the larger canvas side: above 512 gives "512x512", above 256
    * "256x256", else "128x128". A 240x320 canvas yields "256x256". Vendor 1 always gets "128x128",
    * and a zero side gives "512x512" before that check.
    */
   private static String getMapResolution()
   {
      int w = GuiMaster.instance.getCanvasWidth(), h = GuiMaster.instance.getCanvasHeight(),
            max = w > h ? w : h;
      if (h == 0 || w == 0)
         return "512x512"; // default values if dimensions cannot detected

      String path = DeviceInfo.isVendor(1) ? "128x128"
            : max > 512 ? "512x512" : max > 256 ? "256x256" : "128x128";
      return path;
   }

   /**
    * With device flag 256, or vendor 5 with a network, the listener runs at once as if Yes were
    * chosen. Otherwise vendor 5 gets a form with only an exit choice and other devices a yes/no
    * alert, both answered by NetworkMapsCallback.
    */
   public static void checkNetworkMaps(ScreenItem screen,
         MapsCallback callback)
   {
      boolean isLoaded = false;
      if (DeviceInfo.getInstance().hasFlag(256)
            || (DeviceInfo.isVendor(5) && AppHolder.isNetworkAvailable()))
      {
         isLoaded = true;
      }
      CommandListener listener = new NetworkMapsCallback(isLoaded, screen,
            callback);

      // load directly or ask for the maps reload
      if (isLoaded)
      {
         // The direct call passes a null source, so no ticker is shown.
         listener.commandAction(Dialogs.btnYes, null);
      }
      else if (DeviceInfo.isVendor(5))
      {
         // show online confirmation message Exit only
         Dialogs.showFormWithExit(
               "Netzkarten",
               "Es liegen noch keine Netzkarten am Handy vor welche für den Tourenservice notwendig sind. "
                     + "Mit der Option 'Ok' werden diese jetzt ONLINE geladen.",
               listener);
      }
      else
      {
         // show online confirmation yes/no
         Dialogs.showYesNoAlert(
               "Netzkarten",
               "Es liegen noch keine Netzkarten am Handy vor welche für den Tourenservice notwendig sind. "
                     + "Mit der Option 'Ok' werden diese jetzt ONLINE geladen.",
               listener);
      }
   }

}
