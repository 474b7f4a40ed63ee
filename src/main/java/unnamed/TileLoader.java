/*
 * Reads 16-bit samples from tile files and fetches queued tile files in the background. A pixel
 * lookup maps a point to x/y through the source, names the tile file, reads that file whole
 * through PackArchive when the name changes and indexes into its bytes. addToQueue adds tile names
 * and schedules this runnable. run makes a local pass and then a network pass over a snapshot of
 * the queue, removing handled tiles and reporting them to notifyTiles. cancelLoading clears the
 * queue and stops the current pass at its next tile.
 */
package unnamed;

import javax.microedition.io.file.FileConnection;

public class TileLoader implements Runnable {
   /**
    * Queued tiles not yet taken off; raised only for names newly added and lowered each time a
    * tile leaves the queue.
    */
   int pendingCount;
   private MapInfo tileNamer;
   private MapDescriptor source;
   private String lastFileName;
   private byte[] tileData;
   private String basePath;
   /**
    * Set by cancelLoading; the next loadTiles iteration that sees it resets it and ends that pass.
    */
   private boolean cancelled;

   private PointList fileQueue = new PointList();

   public TileLoader(MapDescriptor source) {
      this.setSource(source);
   }

   /**
    * Caches the source's info and the combined base path that readPixel and getFileName use; the
    * constructor calls this, so both are set before any lookup.
    */
   public void setSource(MapDescriptor source) {
      this.source = source;
      this.tileNamer = source.getInfo();
      this.basePath = source.basePath + tileNamer.path;
   }

   public int getPixel(GeoPoint2 point) throws Exception {
      int[] xy = source.toXy(point);
      return readPixel(xy[0], xy[1], true);
   }

   public int getPixelDirect(GeoPoint2 point) throws Exception {
      int[] xy = source.toXy(point);
      return readPixel(xy[0], xy[1], false);
   }

    private int readPixel(int x, int y, boolean isBr) throws Exception {
      String curFileName = tileNamer.getScaledTileUrl(this.basePath, x, y, true);

      // Reloads whenever the returned name is not the same reference as the last one, or no bytes
      // are cached yet.
      boolean noData = this.lastFileName != curFileName || this.tileData == null;
 
      if (noData) {
          this.lastFileName = curFileName;
          // Flag 16 is passed only for buffered lookups while the network is available; a null
          // stream means the file could not be opened.
          PackEntryStream is = PackArchive.open(curFileName, null, isBr && AppHolder.isNetworkAvailable() ? 16 : 0);
          if (is == null) throw new Exception("File Not found!");

         try {
            this.tileData = is.readAll();
         } finally {
            is.close();
         }

      }

      int mapTileWidth = this.source.getInfo().tiledWidth;
      x = x % mapTileWidth;
      y = y % mapTileWidth;
      // Each row holds tiledWidth+1 two-byte samples; e.g. width 256, x=300, y=10 gives x=44 and
      // idx=(10*257+44)*2=5228.
      int idx = (y * (mapTileWidth+1) + x ) * 2;
     
      // Big-endian: the high byte keeps its sign, so the result is a signed 16-bit value.
      return (this.tileData[idx] << 8) | (this.tileData[idx + 1] & 0xff);
   }

   public void notifyTiles(String[] tNames) {
      for (int i = 0; i < tNames.length; i++) {
         System.out.println("notifyTile" + tNames[i]);
      }
   }
   

   public void run() {
      this.loadTiles(true);
      this.loadTiles(false);
   }

   /**
    * loads the map files from bundle or network
    */
   private void loadTiles(boolean local) {
      PointList clone;
      synchronized (this) {
         // Iterates a snapshot so addToQueue can keep adding under the lock without disturbing
         // this loop.
         clone = (PointList) this.fileQueue.clone();
      }
      int cnt = clone.size();
      for (int i = 0; i < cnt; i++) {
         if (cancelled) {
            cancelled = false;
            break;
         }
         String tName = clone.get(i).toString();

         String[] tileNames = new String[] { tName + ".npg", tName + ".loc" };
         FileConnection file = null;
         for (int j = 0; j < tileNames.length; j++) {
            try {
               file = (FileConnection) ConnectionFactory.openConnection(tileNames[j], 1); // access mode

               // Only the local pass can null the .npg name, which keeps that tile queued for the
               // network pass; the network pass downloads missing files only under a /navbr/net/
               // path and marks failures with an ERROR prefix.
               if (!FileTask.exists(tileNames[j], file)) {
                  if (local)
                     tileNames[j] = null;
                  else if (tileNames[j].indexOf("/navbr/net/") > 0) {
                     int excpectedLen = j == 0 ? 132000 : 0;
                     try {
                        if (MapLoader.getInstance().loadFileRange(tileNames[j], excpectedLen, 0) == null)
                           tileNames[j] = "ERROR " + tileNames[j];
                     } catch (InterruptedException e) {
                        // An interrupt empties the whole queue and ends the pass without
                        // notifying.
                        fileQueue.clear();
                        tileNames[j] = "ERROR " + tileNames[j];
                        return;
                     } catch (Exception e) {
                        AppLog.logErrorWithCause("Laden fehlgeschlagen", e);
                        tileNames[j] = "ERROR " + tileNames[j];
                        e.printStackTrace();
                     }
                  }
               }

            } catch (Exception ex2) {
               // stop checking this tile's files after a failure
               if (file != null) {
                  try {
                     file.close();
                  } catch (Exception ex3) {
                  }
               }
               break;
            } finally {
               if (file != null) {
                  try {
                     file.close();
                  } catch (Exception ex3) {
                  }
                  file = null;
               }
            }
         }
         // The tile leaves the queue and is reported unless its .npg was found missing in the
         // local pass.
         if (tileNames[0] != null) {
            synchronized (this) {
               this.fileQueue.remove(tName);
            }
            this.pendingCount--;
            this.notifyTiles(tileNames);
         }
      }
   }

   public String addToQueue(String tName) {
      synchronized (this) {
         if (!this.fileQueue.contains(tName)) {
            this.pendingCount++;
            this.fileQueue.add(tName);
         }
      }
      // Scheduled on every call, even when the name was already queued.
      TaskExecutor.execute(this, 18, 0, false);
      return tName;

   }

   public String getFileName(int x, int y) {
      return tileNamer.getScaledTileUrl(this.basePath, x, y, false);
   }

   public synchronized void cancel() {
      this.cancelLoading(false);
   }

   public synchronized void cancelLoading(boolean all) {
      this.fileQueue.clear();
      cancelled = true;
      // Also sets the shared HttpClient cancel flag.
      if (all)
         HttpClient.cancelled = true;
   }

}
