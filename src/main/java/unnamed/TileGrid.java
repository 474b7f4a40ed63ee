package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Tile cache and loader of the 2D map view. The view asks for the cells that cover the display
 * area from a map pixel position; each cell is one tile (whole if tiled). Tiles not yet in the
 * cache are queued in an ImagePreloader, which reads them from the map folder or ".pk" pack first
 * and from the net afterwards; a loaded tile is put into the cells handed out last. An untiled map
 * (no TiledColumns and TiledRows) is one tile of the whole map size. Mode 0 marks the untiled
 * layout, whose cell the view arranges itself when it rotates.
 */
public class TileGrid {
   public int displayWidth;
   public int displayHeight;
   public int gridWidth;
   public int gridHeight;
   /** One past the map's right and bottom edge, in map pixels. */
   public int edgeX;
   public int edgeY;
   public int mode;
   /** Set while a blocking load waits for its tiles. */
   public boolean locked;
   /** Set when the tiles being loaded are no longer wanted. */
   public boolean stopped;
   private MapDescriptor map;
   private boolean blocking;
   private int tileWidth;
   private int tileHeight;
   private ImagePreloader preloader;
   private MapEventListener listener;
   /**
    * Images by "col,row" key; cacheOrder holds the same keys, oldest first, for eviction.
    */
   private final Hashtable cache = new Hashtable();
   private final Vector cacheOrder = new Vector();
   private ImageCell[] lastCells;
   /**
    * Set by store when a tile arrives. Cleared by getTiles, clear and isSettled.
    */
   private boolean changed;

   public TileGrid(int width, int height, boolean tiled, boolean blocking, MapDescriptor map) {
      this.gridWidth = width;
      this.gridHeight = height;
      this.displayWidth = width;
      this.displayHeight = height;
      reset(tiled, blocking, map);
   }

   public void setListener(MapEventListener listener) {
      this.listener = listener;
   }

   public void setBlocking(boolean blocking) {
      this.blocking = blocking;
   }

   /**
    * Takes the map, dropping every tile of the previous one.
    */
   public synchronized void reset(boolean tiled, boolean blocking, MapDescriptor map) {
      clear();
      this.map = map;
      this.blocking = blocking;
      MapInfo info = map.getInfo();
      this.mode = tiled ? 1 : 0;
      // An untiled grid, or a map info without a tile size, uses the whole map as its one tile, so
      // tileRange yields only column and row 0.
      this.tileWidth = tiled && info.tiledWidth > 0 ? info.tiledWidth : map.mapWidth;
      this.tileHeight = tiled && info.tiledHeight > 0 ? info.tiledHeight : map.mapHeight;
      this.edgeX = map.mapWidth + 1;
      this.edgeY = map.mapHeight + 1;
      // Enough slots for every tile a grid-sized area can touch.
      int slots = (gridWidth / tileWidth + 2) * (gridHeight / tileHeight + 2);
      // The preloader is kept while its slot count still fits, so the new map reuses it.
      if (this.preloader == null || this.preloader.getSize() != slots) {
         this.preloader = new ImagePreloader(this, slots);
      }
   }

   /**
    * Drops the cached tiles and the queued loads.
    */
   public synchronized void clear() {
      // Marks the running loads as unwanted. queue clears the flag when new tiles are queued.
      this.stopped = true;
      if (this.preloader != null) {
         this.preloader.reset();
      }
      this.cache.clear();
      this.cacheOrder.removeAllElements();
      this.lastCells = null;
      this.changed = false;
   }

   /**
    * Waits until the queued tiles are loaded.
    */
   public void flush() {
      this.preloader.waitWhileBusy();
   }

   /**
    * Whether showing the display area at map pixel (x, y) needs tiles that are not loaded yet; with
    * load set they are queued, and a blocking grid waits for them.
    */
   public boolean checkPosition(int x, int y, boolean load) {
      // Missing tiles are found under the lock but queued and waited for outside it. The loads
      // take this grid's lock in loadTile and store, so waiting while holding it would block them.
      Vector missing = new Vector();
      synchronized (this) {
         int[] range = tileRange(x, y);
         for (int row = range[1]; row <= range[3]; row++) {
            for (int col = range[0]; col <= range[2]; col++) {
               if (this.cache.get(key(col, row)) == null) {
                  missing.addElement(new int[] { col, row });
               }
            }
         }
      }
      if (load && missing.size() > 0) {
         queue(missing);
         if (this.blocking) {
            // The finally clears locked even when the wait throws.
            this.locked = true;
            try {
               this.preloader.waitWhileBusy();
            } finally {
               this.locked = false;
            }
         }
      }
      return missing.size() > 0;
   }

   /**
    * The cells covering the display area whose top left corner is at map pixel (x, y); a negative
    * position leaves the part before the map edge empty. Cells of tiles not loaded yet have no image
    * and their tiles are queued. The array is reused when it has the right length.
    */
   public ImageCell[] getTiles(int x, int y, ImageCell[] reuse) {
      ImageCell[] cells;
      Vector missing = new Vector();
      synchronized (this) {
         int[] range = tileRange(x, y);
         // A range whose last index lies before its first, such as an area wholly outside the map,
         // gives an empty array.
         int count = range[2] < range[0] || range[3] < range[1] ? 0
               : (range[2] - range[0] + 1) * (range[3] - range[1] + 1);
         // When the reused array has the right length, its cells are filled in place, so any
         // holder of the previous array sees the new values.
         cells = reuse != null && reuse.length == count ? reuse : new ImageCell[count];
         int right = Math.min(x + this.displayWidth, this.map.mapWidth);
         int bottom = Math.min(y + this.displayHeight, this.map.mapHeight);
         int index = 0;
         for (int row = range[1]; row <= range[3]; row++) {
            for (int col = range[0]; col <= range[2]; col++) {
               // the painter draws a tiled map's whole tile image at offsetX/Y
               int left = this.mode != 0 ? col * this.tileWidth : Math.max(x, col * this.tileWidth);
               // Untiled: left and top are clipped to the display area, so screenX/Y below become
               // the source offset inside the one map image.
               int top = this.mode != 0 ? row * this.tileHeight : Math.max(y, row * this.tileHeight);
               ImageCell cell = cells[index] != null ? cells[index] : new ImageCell();
               cell.image = (BitmapImage) this.cache.get(key(col, row));
               cell.column = col;
               cell.row = row;
               cell.screenX = left - col * this.tileWidth;
               cell.screenY = top - row * this.tileHeight;
               cell.width = Math.min(right, (col + 1) * this.tileWidth) - left;
               cell.height = Math.min(bottom, (row + 1) * this.tileHeight) - top;
               // On the view: an area wider than the view (rotated grid) overlaps it evenly.
               cell.offsetX = left - x - (this.displayWidth - MapLayer2.viewWidth) / 2;
               cell.offsetY = top - y - (this.displayHeight - MapLayer2.viewHeight) / 2;
               // 0 the first cell, 1 the next column, 2 the next row, 3 both
               cell.kind = (col > range[0] ? 1 : 0) + (row > range[1] ? 2 : 0);
               if (cell.image == null) {
                  missing.addElement(new int[] { col, row });
               }
               cells[index++] = cell;
            }
         }
         // lastCells is the array that store fills when a tile arrives and that isLoaded checks.
         this.lastCells = cells;
         this.changed = false;
      }
      if (missing.size() > 0) {
         queue(missing);
      }
      return cells;
   }

   /**
    * Whether every cell handed out last has its image and no load is running.
    */
   public synchronized boolean isLoaded() {
      // With no cells handed out yet, or with the preloader still busy, nothing counts as loaded.
      if (this.lastCells == null || !this.preloader.isReady()) {
         return false;
      }
      for (int i = 0; i < this.lastCells.length; i++) {
         if (this.lastCells[i].image == null) {
            return false;
         }
      }
      return true;
   }

   /**
    * Whether everything is loaded and no tile arrived since the last call.
    */
   public synchronized boolean isSettled() {
      // Reading clears changed, so each tile arrival holds off one call only.
      boolean settled = !this.changed && isLoaded();
      this.changed = false;
      return settled;
   }

   /**
    * Loads one tile, from the map folder or pack only when local is set, else also from the net;
    * returns its image, or null when it is not there.
    */
   public Object loadTile(int col, int row, boolean local) {
      MapDescriptor desc;
      synchronized (this) {
         BitmapImage cached = (BitmapImage) this.cache.get(key(col, row));
         if (cached != null) {
            return cached;
         }
         // The map is read under the lock, so the whole load works on one map. If reset runs
         // meanwhile, store drops the tile.
         desc = this.map;
      }
      MapInfo info = desc.getInfo();
      boolean pack = desc.hasScheme();
      // a pack holds everything it has, there is nothing to fetch
      if (!local && pack) {
         return null;
      }
      int openMode = pack ? 2 : local ? 0 : 16;
      PackEntryStream stream;
      try {
         // Only a load that may use the net passes the tile server URL; a local load passes null
         // for it.
         stream = PackArchive.open(desc.getTileUrl(col, row), local ? null : info.buildTileUrlAt(col, row),
               TileLoader2.createReader(desc), openMode, info.tileOffset, null);
      } catch (VersionMismatchException e) {
         // A version mismatch is reported to the app, and the tile counts as absent.
         AppHolder.getApp().setVersionMismatch(true);
         return null;
      }
      if (stream == null) {
         return null;
      }
      BitmapImage image;
      try {
         image = ImageFactory.decode(stream);
      } finally {
         // The stream is closed even when decoding throws.
         stream.close();
      }
      // A tile that does not decode is not cached, so it is asked for again on the next request.
      if (image != null) {
         store(desc, col, row, image);
      }
      return image;
   }

   private void store(MapDescriptor desc, int col, int row, BitmapImage image) {
      MapEventListener target;
      synchronized (this) {
         // a tile of a map left meanwhile is not kept
         if (desc != this.map) {
            return;
         }
         String key = key(col, row);
         this.cache.put(key, image);
         // Removing the key before adding it moves a reloaded tile to the newest end, so
         // cacheOrder keeps no duplicates.
         this.cacheOrder.removeElement(key);
         this.cacheOrder.addElement(key);
         // keep about two grids of tiles, the oldest go first
         while (this.cacheOrder.size() > 2 * this.preloader.getSize()) {
            this.cache.remove(this.cacheOrder.elementAt(0));
            this.cacheOrder.removeElementAt(0);
         }
         if (this.lastCells != null) {
            for (int i = 0; i < this.lastCells.length; i++) {
               if (this.lastCells[i].matches(col, row)) {
                  this.lastCells[i].image = image;
               }
            }
         }
         this.changed = true;
         target = this.listener;
      }
      // The listener is called outside the lock, so it can call back into the grid, such as
      // getTiles, without holding it.
      if (target != null) {
         target.onStateChanged(1);
      }
   }

   private void queue(Vector tiles) {
      // The preloader is reset first, so each request replaces the tiles queued by the one before
      // it.
      this.stopped = false;
      this.preloader.reset();
      for (int i = 0; i < tiles.size(); i++) {
         int[] tile = (int[]) tiles.elementAt(i);
         this.preloader.reserveSlot(tile[0], tile[1]);
      }
      this.preloader.scheduleLoad();
   }

   /** first column, first row, last column, last row of the tiles the display area touches */
   private int[] tileRange(int x, int y) {
      // right and bottom are the last pixels inside both the display area and the map. Example:
      // 256 wide tiles, display 480 at x = -100, map 1000 wide: right = 379, so columns 0 to 1.
      int right = Math.min(x + this.displayWidth, this.map.mapWidth) - 1;
      int bottom = Math.min(y + this.displayHeight, this.map.mapHeight) - 1;
      // x and y are clamped to 0 before dividing, so a negative position does not give a negative
      // column. An area wholly before the map gives -1 as the last index.
      return new int[] { Math.max(x, 0) / this.tileWidth, Math.max(y, 0) / this.tileHeight,
            right < 0 ? -1 : right / this.tileWidth, bottom < 0 ? -1 : bottom / this.tileHeight };
   }

   private static String key(int col, int row) {
      return col + "," + row;
   }
}
