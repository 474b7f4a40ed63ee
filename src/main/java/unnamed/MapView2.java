/*
 * Shows a tiled map in a scrollable view. A TileGrid supplies the ImageCell tiles for the current
 * offset, and prepare or renderTiles draws them turned to the screen orientation, together with a
 * centre cross, a direction symbol, an edge line and a line to a marker. Keys and touch turn into
 * moveTo calls. A requested anchor goes through setAnchor, which marks a move in progress and
 * calls run. Run either posts itself to the GUI thread for a second pass or calls doScroll, which
 * fetches tiles and hands the anchor to the base layer. The static renderQueue lock is shared by
 * all instances between tile fetching and drawing, and progress is reported through onStateChanged
 * codes.
 */
package unnamed;

public class MapView2 extends MapLayer2 implements Runnable, MapEventListener, TextListener {
   /**
    * Static, so every MapView2 shares this one lock. doScroll acquires it around a fresh tile
    * fetch, and prepare tries it before drawing a frame.
    */
   private static final LoadingLock renderQueue = new LoadingLock();
   /**
    * Cells of the current view, replaced by each doScroll. The array is handed back to
    * grid.getTiles for reuse unless doScroll set it to null first. Null means nothing to draw, and
    * prepare then falls back to the overlay.
    */
   private ImageCell[] tiles;
   /**
    * Key-scroll step in map pixels, grown by nextScrollStep from 2 to at most 32.
    */
   private int scrollSpeed;
   /**
    * Direction code of the last key press before orientation mapping, or -1 after an unknown one.
    * Prepare passes it to MapSymbols as the symbol to draw.
    */
   private int lastDirection;
   /**
    * Marker position in map pixels. Prepare only draws the line to it when both coordinates are
    * above zero.
    */
   private int markerX;
   private int markerY;
   /**
    * Time of the last key step taken while no tile fetch was running. nextScrollStep measures its
    * one-second repeat window from it.
    */
   private long lastFrameTime;
   /**
    * Set by the first pass of run once canMoveBy accepts the move, and cleared by the second pass
    * after doScroll. While it is set, doScroll may lock the render queue for a fresh tile fetch.
    */
   private boolean anchorActive;
   /**
    * True only while doScroll fetches a fresh tile set under the render queue. isDragging reports
    * it.
    */
   private boolean rendering;
   /**
    * Marks a move in progress. setAnchor refuses new anchors while it is set; doScroll, run,
    * resize and the live drag handler clear it.
    */
   private boolean scrolling;
   /**
    * Set by onMove. When false, the marker line is drawn only if the marker is off screen.
    */
   private boolean markerVisible;
   /**
    * Mirror of the "map next" setting, kept current by onMessage.
    */
   private boolean nextMapEnabled;
   private boolean anchoring;
   /**
    * Arms the next-map event. Run sets it after any pass that does not fire, and triggerNextMap
    * fires state 4 only while it is set and then clears it.
    */
   private boolean pendingNext;
   /**
    * When set, prepare returns false until every cell has an image, then clears it.
    */
   public boolean tilesPending;
   /**
    * Requested anchor for the next doScroll. Each axis is only taken over when the view still ends
    * inside the grid edge.
    */
   public int offsetX2;
   public int offsetY2;
   /**
    * Set by any key press with a known direction. Prepare then draws the symbol for lastDirection
    * instead of symbol 0.
    */
   public boolean hasDirection;
   /**
    * Scratch holding the marker position relative to the screen, turned in place by
    * applyOrientation.
    */
   private int[] markerPixel = new int[2];
   /**
    * Shared result array of transformPoint, overwritten by each call.
    */
   private float[] tempPoint = new float[2];
   private int stepSize = 1;
   public boolean frozen;
   /**
    * Offscreen image that renderTiles draws into when no target is given. It is recreated when the
    * scaled size changes.
    */
   private BitmapImage buffer = null;
   /**
    * rowBuffer holds one enlarged output row and columnBuffer one source row for the pixel path of
    * drawScaled. Both are set and cleared together.
    */
   private int[] rowBuffer = null;
   private int[] columnBuffer = null;
   /**
    * Last touch point, or -1 when no gesture has started. The first drag call seeds it with its
    * own point, so the first delta is zero.
    */
   private int lastTouchX = -1;
   private int lastTouchY = -1;
   /**
    * Rotations by 90, 180 and 270 degrees about the view centre, used by transformPoint for
    * orientations 5, 3 and 6.
    */
   private AffineTransform rot90 = new AffineTransform();
   private AffineTransform rot180;
   private AffineTransform rot270;
   public MapInfo map;
   /**
    * Drawn by prepare in place of the map while no tiles exist.
    */
   private Controllable overlay;
   /**
    * Source of the tiles, and of the edges, lock state and load state that moves and drawing
    * check.
    */
   private TileGrid grid;

   /**
    * For a square map (tiledWidth equal to tiledHeight) the grid is a square of the longer view
    * side, so a 240x320 view gives 320x320 and rotated is true; otherwise the grid is 240x320.
    * Blocking is on for a tiled map unless the "map blocking" setting is true.
    */
   public MapView2(MapDescriptor descriptor, Controllable controllable) {
      super(descriptor);
      this.rot90.rotateAndTranslate((float)Math.toRadians(90.0D), viewWidth / 2, viewHeight / 2);
      this.rot180 = new AffineTransform();
      this.rot180.rotateAndTranslate((float)Math.toRadians(180.0D), viewWidth / 2, viewHeight / 2);
      this.rot270 = new AffineTransform();
      this.rot270.rotateAndTranslate((float)Math.toRadians(270.0D), viewWidth / 2, viewHeight / 2);
      this.currentMap = descriptor;
      this.map = this.currentMap.getInfo();
      int width = viewWidth;
      int gridWidth = viewHeight;
      if (DeviceInfo.isVendor(1)) {
      }

      // The immediate onMessage call reads the stored value while grid is still null. This works
      // only because the "map next" branch never touches grid.
      Settings2.getInstance().register("map next", "false", new SettingDefinition(16, 2, 2, "Autom. Kartenwechsel", "Führt zum automatischen Wechsel der Karte wenn bei der akutellen Karte der Rand erreicht wird und eine andere Karte vorhanden ist, die den Bereich abdeckt.", SettingDefinition.defaultOptions, this));
      this.onMessage("map next");
      this.overlay = controllable;
      int gridHeight;
      if (this.map.tiledWidth == this.map.tiledHeight) {
         if (gridWidth > width) {
            gridHeight = gridWidth;
         } else {
            gridHeight = width;
            gridWidth = width;
         }

         this.rotated = true;
      } else {
         this.rotated = false;
         gridHeight = gridWidth;
         gridWidth = width;
      }

      // The grid is built under orientation 0, and the previous orientation is restored right
      // after.
      Orientation.pushOrientation(0);
      boolean tiled;
      // A map counts as tiled when it has any tile columns or rows.
      if (this.map.tiledColumns == 0 && this.map.tiledRows == 0) {
         tiled = false;
      } else {
         tiled = true;
      }

      this.grid = new TileGrid(gridWidth, gridHeight, tiled, !Settings2.getInstance().getBoolean("map blocking") && tiled, descriptor);
      this.grid.setListener(this);
      Orientation.popOrientation(0);
      // Full view-size offscreen image; renderTiles replaces it when asked for another size.
      this.buffer = TransparentLayer.createImage(viewWidth, viewHeight, false);
   }

   @Override
   public void unregister() {
      this.grid.clear();
   }

   @Override
   public void finalize() {
      super.finalize();
      this.unregister();
      if (this.buffer != null && this.buffer.bitmap != null && this.buffer.bitmap.isRecycled()) {
         this.buffer.recycleLater();
      }

      this.buffer = null;
      this.columnBuffer = null;
      this.rowBuffer = null;
   }

   /**
    * Switches to another map. Clear wipes the offsets, tiles and zoom, the map size is raised to
    * at least the view size, and the grid is reset under the given orientation. With a center,
    * super.setAnchor is called directly, bypassing the scrolling guard, so the point sits
    * mid-view. For example, map coordinates (1000, 500) at scale 0.5 become (500, 250), and a
    * 240x320 view puts the anchor at (380, 90).
    */
   public synchronized void setMap(MapDescriptor descriptor, int orientation, GeoPoint2 center) {
      boolean blocking = true;
      this.activeFlag = false;
      this.clear();
      this.currentMap = descriptor;
      this.map = this.currentMap.getInfo();
      this.mapHeight = descriptor.mapHeight < viewHeight ? viewHeight : descriptor.mapHeight;
      this.mapWidth = descriptor.mapWidth < viewWidth ? viewWidth : descriptor.mapWidth;
      if (this.map.tiledWidth == this.map.tiledHeight) {
         if (viewHeight > viewWidth) {
            this.grid.displayWidth = viewHeight;
         } else {
            this.grid.displayHeight = viewWidth;
         }

         this.rotated = true;
      } else {
         this.rotated = false;
         this.grid.displayWidth = viewWidth;
         this.grid.displayHeight = viewHeight;
      }

      Orientation.pushOrientation(orientation);
      boolean tiled;
      if (this.map.tiledColumns == 0 && this.map.tiledRows == 0) {
         tiled = false;
      } else {
         tiled = true;
      }

      // Blocking stays true only for a tiled map while the "map blocking" setting is false.
      this.grid.reset(tiled, Settings2.getInstance().getBoolean("map blocking") || !tiled ? false : blocking, descriptor);
      this.grid.setListener(this);
      if (center != null) {
         int[] xy = this.currentMap.toXy(center);
         int x = (int)((float)xy[0] * this.map.scaleX);
         int y = (int)((float)xy[1] * this.map.scaleY);
         super.setAnchor(x - halfWidth, y - halfHeight);
      }

   }

   /**
    * Keeps the map position under the screen centre across a size change: it is read before
    * configure and moved to again afterwards. A non-square grid smaller than the new display
    * throws IllegalArgumentException. A failing move is logged instead, and both paths leave
    * scrolling cleared.
    */
   @Override
   public synchronized void resize(int width, int height) {
      if (this.currentMap != null) {
         this.map = this.currentMap.getInfo();
         int x = this.getDisplayX();
         int y = this.getDisplayY();
         this.configure(width, height, this.currentMap);
         if (this.map.tiledWidth == this.map.tiledHeight) {
            if (viewHeight > viewWidth) {
               this.grid.displayWidth = viewHeight;
               this.grid.displayHeight = viewHeight;
            } else {
               this.grid.displayWidth = viewWidth;
               this.grid.displayHeight = viewWidth;
            }

            this.rotated = true;
         } else {
            this.rotated = false;
            this.grid.displayWidth = viewWidth;
            this.grid.displayHeight = viewHeight;
         }

         if (this.grid.gridHeight != this.grid.gridWidth && (this.grid.gridHeight < this.grid.displayHeight || this.grid.gridWidth < this.grid.displayWidth)) {
            this.scrolling = false;
            throw new IllegalArgumentException("Die aktuelle Karte unterstützt nicht die Displayabmessungen!");
         } else {
            try {
               this.anchoring = true;
               this.moveTo(x, y);
            } catch (Exception e) {
               e.printStackTrace();
               AppLog.logFailure("0057 set map Anchor failed!", e);
            } finally {
               this.anchoring = false;
               this.scrolling = false;
            }

         }
      }
   }

   /**
    * Reports state 1, the same code run uses when a move ends without an anchor pass.
    */
   @Override
   public void relayout() {
      this.onStateChanged(1);
   }

   /**
    * "map rotation" and any unlisted key do nothing here. Blocking is enabled only when the
    * setting is false and the grid mode is not 0.
    */
   @Override
   public synchronized void onMessage(String key) {
      if (!key.equals("map rotation")) {
         if (key.equals("map blocking")) {
            this.grid.setBlocking(!Settings2.getInstance().getBoolean(key) && this.grid.mode != 0);
         } else if (key.equals("map next")) {
            this.nextMapEnabled = Settings2.getInstance().getBoolean(key);
         }
      }

   }

   /**
    * Moves with up to 40 retries through scaleCoord, then flushes the grid when flush is set.
    */
   public void moveAndWait(int x, int y, boolean flush) throws InterruptedException {
      this.scaleCoord(x, y);
      if (flush) {
         this.grid.flush();
      }

   }

   /**
    * Worst case is 40 sleeps of 50 ms, about 2 s. It returns without an error if scrollTo never
    * reports success, and an interrupt during a sleep ends it with InterruptedException.
    */
   public void scaleCoord(int x, int y) throws InterruptedException {
      // retries up to 40 times, 50 ms apart
      for (int attempt = 0; attempt < 40 && !this.scrollTo(x, y, true); attempt++) {
         Thread.sleep(50L);
      }
   }

   /**
    * Converts a geographic point to unscaled map coordinates and, as a side effect, starts a
    * single scroll to the scaled position. Returns null when the point or the current map is null.
    */
   @Override
   public int[] toXy(GeoPoint2 point) {
      int[] xy;
      if (point != null && this.currentMap != null) {
         xy = this.currentMap.toXy(point);
         this.scrollTo((int)((float)xy[0] * this.map.scaleX), (int)((float)xy[1] * this.map.scaleY), false);
      } else {
         xy = null;
      }

      return xy;
   }

   /**
    * Single scroll attempt without retries; the result is scrollTo's.
    */
   public boolean moveTo(int x, int y) {
      return this.scrollTo(x, y, false);
   }

   /**
    * Sets the marker without changing markerVisible.
    */
   public void setMarker(int x, int y) {
      this.markerX = x;
      this.markerY = y;
   }

   /** the cursor: the map position under the screen centre, where a drawn point is set */
   public int getCursorX() {
      return this.getDisplayX();
   }

   public int getCursorY() {
      return this.getDisplayY();
   }

   /**
    * The visible flag decides whether an on-screen marker gets its line in prepare.
    */
   @Override
   public void onMove(int x, int y, boolean visible) {
      this.markerX = x;
      this.markerY = y;
      this.markerVisible = visible;
   }

   /**
    * Always false while the grid is locked. An axis where the view would pass the grid edge falls
    * back to offsetX2 or offsetY2, which changes nothing when run passes those same values. On a
    * rotated map the rotation offset is taken off one axis, never going below 0, before the grid
    * checks the position.
    */
   public boolean canMoveBy(int x, int y) {
      boolean result = false;
      if (!this.grid.locked) {
         int currentX = this.offsetX2;
         int currentY = this.offsetY2;
         int right = viewWidth + x;
         int bottom = viewHeight + y;
         if (right >= this.grid.edgeX) {
            x = currentX;
         }

         if (bottom >= this.grid.edgeY) {
            y = currentY;
         }

         if (this.rotated) {
            if (viewHeight > viewWidth) {
               x = x > rotationOffset ? x - rotationOffset : 0;
            } else {
               y = y > rotationOffset ? y - rotationOffset : 0;
            }
         }

         result = this.grid.checkPosition(this.offsetX + x, this.offsetY + y, false);
      }

      return result;
   }

   /**
    * Stores the target, sets scrolling and runs the move synchronously through run. While a move
    * is in progress it returns false and drops the request.
    */
   @Override
   public boolean setAnchor(int x, int y) {
      boolean result = true;
      if (!this.scrolling) {
         this.scrolling = true;
         this.offsetX2 = x;
         this.offsetY2 = y;
         this.run();
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Second pass of a move. The tile work holds this view's monitor and only runs once activeFlag
    * is set or x ^ y equals tileKey, and it then sets activeFlag for later calls. Whatever
    * happens, the finally block releases the render queue and clears rendering and scrolling.
    */
   private void doScroll(int x, int y) {
      try {
         synchronized(this) {
            if (this.activeFlag || (x ^ y) == tileKey) {
               this.activeFlag = true;
               // With view width 240 and edgeX 1000, x = 700 (right 940) is taken, but x = 800
               // (right 1040) keeps the old offsetX2.
               int right = viewWidth + x;
               int bottom = viewHeight + y;
               if (right < this.grid.edgeX) {
                  this.offsetX2 = x;
               }

               if (bottom < this.grid.edgeY) {
                  this.offsetY2 = y;
               }

               int tileX;
               int tileY;
               // On a rotated map the rotation offset is subtracted from x for a portrait view and
               // from y otherwise. With scrollStep 0 and a negative base offset, that tile
               // coordinate is pinned to 0.
               if (this.rotated) {
                  if (viewHeight > viewWidth) {
                     tileX = this.offsetX2 - rotationOffset;
                     if (this.scrollStep == 0 && this.offsetX < 0) {
                        tileX = 0;
                     }

                     tileY = this.offsetY2;
                  } else {
                     tileY = this.offsetY2 - rotationOffset;
                     if (this.scrollStep == 0 && this.offsetY < 0) {
                        tileY = 0;
                     }

                     tileX = this.offsetX2;
                  }
               } else {
                  tileX = this.offsetX2;
                  tileY = this.offsetY2;
               }

               // During the anchor pass, a position accepted by the grid's blocking check gets a
               // fresh tile set. The render queue is locked meanwhile, and tiles is nulled so
               // getTiles builds a new array instead of reusing the old one.
               if (this.anchorActive && this.grid.checkPosition(this.offsetX + tileX, this.offsetY + tileY, true)) {
                  renderQueue.acquire(this);
                  this.rendering = true;
                  this.tiles = null;
               }

               this.tiles = this.grid.getTiles(tileX + this.offsetX, tileY + this.offsetY, this.tiles);
               this.rendering = false;
            }
         }

         // Runs after the monitor is left, once the new tile set is in place.
         super.setAnchor(this.offsetX2, this.offsetY2);
      } catch (Exception e) {
         throw e;
      } finally {
         renderQueue.release(this);
         this.rendering = false;
         this.scrolling = false;
      }
   }

   /**
    * Offsets go to 0, tiles, map and grid contents are cleared, zoom returns to 1 and the
    * offscreen buffers are dropped. setMap relies on this before loading the next map.
    */
   public synchronized void clear() {
      this.offsetX = 0;
      this.offsetY = 0;
      this.tiles = null;
      this.map = null;
      this.currentMap = null;
      if (this.grid != null) {
         this.grid.clear();
      }

      AppHolder.noop();
      this.setZoomLevel(1);
      this.clearBuffers();
   }

   public synchronized boolean hasTiles() {
      return this.tiles != null;
   }

   /**
    * Receives progress codes from this class: 1 after a move without an anchor pass or on
    * relayout, 2 when the anchor pass starts, 3 when it ends, and 4 for the next-map event. It
    * does nothing here.
    */
   public void onStateChanged(int state) {
   }

   /**
    * True only while doScroll fetches a fresh tile set; nextScrollStep keeps its old timestamp
    * then.
    */
   @Override
   public boolean isDragging() {
      return this.rendering;
   }

   public boolean isReady() {
      return this.grid.isLoaded();
   }

   /**
    * The step grows while keys repeat (see nextScrollStep); result codes are those of
    * scrollByDirection.
    */
   public int computeScroll(int direction, int modifier) {
      return this.scrollByDirection(direction, modifier, this.nextScrollStep());
   }

   /**
    * With useThreshold, a move happens only when no move or tile fetch is running and the finger
    * went more than 4 pixels (squared distance above 16). The delta is divided by zoom and clamped
    * to 50 per axis. For example, in orientation 0 a finger moving from (100,100) to (180,130) at
    * zoom 2 gives (-40,-15); at zoom 1 the x part -80 becomes -50. Returns true once a move was
    * attempted, even if it threw.
    */
   private boolean handleDrag(int x, int y, boolean useThreshold) {
      boolean handled = false;
      if (this.lastTouchX < 0) {
         this.lastTouchX = x;
      }

      if (this.lastTouchY < 0) {
         this.lastTouchY = y;
      }

      if (!useThreshold || !this.scrolling && !this.rendering && 16 < MathUtil.squaredDistance(this.lastTouchX, this.lastTouchY, x, y)) {
         int displayX = this.getDisplayX();
         int displayY = this.getDisplayY();
         int deltaX = 0;
         int deltaY;
         // Orientation 0 moves the map against the finger and 3 with it, while 5 and 6 swap the
         // axes. Any other orientation yields no move.
         switch(Orientation.getOrientation()) {
         case 0:
            deltaX = (x - this.lastTouchX) * -1;
            deltaY = (y - this.lastTouchY) * -1;
            break;
         case 3:
            deltaX = (x - this.lastTouchX) * 1;
            deltaY = (y - this.lastTouchY) * 1;
            break;
         case 5:
            deltaY = (x - this.lastTouchX) * 1;
            deltaX = (y - this.lastTouchY) * -1;
            break;
         case 6:
            deltaY = (x - this.lastTouchX) * -1;
            deltaX = (y - this.lastTouchY) * 1;
            break;
         default:
            deltaY = 0;
            break;
         }

         // Integer division, so at high zoom small finger moves give 0.
         int zoom = this.getZoomLevel();
         int stepX = deltaX / zoom;
         int stepY = deltaY / zoom;
         if (stepX > 50) {
            stepX = 50;
         } else if (stepX < -50) {
            stepX = -50;
         }

         if (stepY > 50) {
            stepY = 50;
         } else if (stepY < -50) {
            stepY = -50;
         }

         int targetX = stepX + displayX;
         int targetY = stepY + displayY;
         // The reference point only advances when a move is made, so movement below the threshold
         // adds up until it passes 4 pixels.
         this.lastTouchX = x;
         this.lastTouchY = y;

         try {
            this.moveTo(targetX, targetY);
         } catch (Exception e) {
         }

         handled = true;
      }

      return handled;
   }

   @Override
   public boolean handleRelease(int x, int y) {
      boolean handled = this.handleDrag(x, y, true);
      // the next drag starts from its own first point, also when the press went to a tap
      this.lastTouchX = -1;
      this.lastTouchY = -1;
      return handled;
   }

   /**
    * Clears scrolling first and moves without the distance threshold.
    */
   @Override
   public boolean handleDrag(int x, int y) {
      this.scrolling = false;
      return this.handleDrag(x, y, false);
   }

   /**
    * Starts a new gesture, so the first drag point becomes the reference.
    */
   @Override
   public boolean handlePress(int x, int y) {
      this.lastTouchX = -1;
      this.lastTouchY = -1;
      return true;
   }

   public void onMapEvent(MapAtlas atlas) {
   }

   /**
    * Moves the display position by step. After orientation mapping, code 1 lowers y, 2 lowers x, 5
    * raises x and 6 raises y. Returns -1 while a move is in progress or when step is -1, 0 for an
    * unknown direction, and 1 after the move attempt.
    */
   public int scrollByDirection(int direction, int modifier, int step) {
      int mapped = 5;
      int moveDirection = 2;
      int result = 1;
      if (this.scrolling) {
         result = -1;
      } else {
         this.lastDirection = direction;
         if (step != -1) {
            int orientation = Orientation.getOrientation();
            int x = this.getDisplayX();
            int y = this.getDisplayY();
            this.lastDirection = direction;
            // maps the pressed direction to a map direction for the current orientation
            switch(direction) {
            // Orientation 3 swaps 1 with 6 and 2 with 5. Orientation 5 maps 1 to 2, 2 to 6, 5 to 1
            // and 6 to 5. Orientation 6 maps 1 to 5, 2 to 1, 5 to 6 and 6 to 2. Cases that leave
            // moveDirection or mapped untouched rely on their start values, 2 and 5.
            case 1:
               switch(orientation) {
               case 3:
                  moveDirection = 6;
                  break;
               case 5:
                  break;
               case 6:
                  moveDirection = 5;
                  break;
               default:
                  moveDirection = direction;
                  break;
               }

               this.hasDirection = true;
               break;
            case 2:
               switch(orientation) {
               case 3:
                  break;
               case 5:
                  mapped = 6;
                  break;
               case 6:
                  mapped = 1;
                  break;
               default:
                  mapped = direction;
                  break;
               }

               this.hasDirection = true;
               moveDirection = mapped;
               break;
            case 5:
               switch(orientation) {
               case 3:
                  break;
               case 5:
                  moveDirection = 1;
                  break;
               case 6:
                  moveDirection = 6;
                  break;
               default:
                  moveDirection = direction;
                  break;
               }

               this.hasDirection = true;
               break;
            case 6:
               switch(orientation) {
               case 3:
                  direction = 1;
                  break;
               case 5:
                  direction = 5;
                  break;
               case 6:
                  direction = 2;
                  break;
               default:
                  break;
               }

               this.hasDirection = true;
               moveDirection = direction;
               break;
            default:
               this.lastDirection = -1;
               return 0;
            }

            switch(moveDirection) {
            case 1:
               y -= step;
               break;
            case 2:
               x -= step;
               break;
            case 5:
               x += step;
               break;
            case 6:
               y += step;
               break;
            default:
               return 0;
            }

            try {
               this.moveTo(x, y);
            } catch (Exception e) {
            }
         } else {
            result = -1;
         }
      }

      return result;
   }

   /**
    * Starts a move to the stored offsetX2/offsetY2 without setAnchor's scrolling guard.
    */
   @Override
   public void onShow() {
      this.run();
   }

   /**
    * In the first pass, when the view is not frozen and canMoveBy accepts the stored anchor, it
    * sets anchorActive, reports state 2 and posts this object to the GUI thread. The posted call
    * takes the second pass: it calls doScroll and reports 3, or 1 when no first pass happened.
    * Frozen views and rejected anchors go straight to the second pass. Failures clear scrolling
    * and are logged, not thrown.
    */
   @Override
   public void run() {
      try {
         if (!this.frozen && !this.anchorActive && this.canMoveBy(this.offsetX2, this.offsetY2)) {
            this.anchorActive = true;
            this.onStateChanged(2);
            GuiMaster.postRunnable(this);
         } else {
            this.doScroll(this.offsetX2, this.offsetY2);
            this.scrolling = false;
            if (!this.frozen) {
               if (this.anchorActive) {
                  this.onStateChanged(3);
               } else {
                  this.onStateChanged(1);
               }
            }

            this.anchorActive = false;
         }

         // A clipped axis, or an anchor at or below 0, counts as reaching the map edge.
         if (!this.frozen && this.nextMapEnabled && (clippedY || clippedX || this.offsetX2 <= 0 || this.offsetY2 <= 0)) {
            this.triggerNextMap();
         } else {
            this.pendingNext = true;
         }
      } catch (Exception e) {
         this.scrolling = false;
         AppLog.logFailure("0057 set map Anchor failed!", e);
      }

   }

   /**
    * Fires once per arming. A pass away from the edge arms it, the next pass at the edge fires and
    * disarms it, and later edge passes stay silent until a non-firing pass re-arms it.
    */
   public void triggerNextMap() {
      if (this.pendingNext && this.nextMapEnabled) {
         this.onStateChanged(4);
         this.pendingNext = false;
      }

   }

   /**
    * Geographic position under the screen centre, or null when the anchor is at (0, 0) or no map
    * is set.
    */
   @Override
   public GeoPoint2 getLocation() {
      return (this.anchorX != 0 || this.anchorY != 0) && this.currentMap != null ? this.currentMap.toGeo(this.getDisplayX(), this.getDisplayY()) : null;
   }

   /**
    * Draws into an image of the view size divided by scale, centred by half the leftover margin: a
    * 240x320 view at scale 2 gives 120x160 with margins 60 and 80. Returns null without drawing
    * when skipIfSettled is set, tiles exist and the grid is settled. On a Renderer canvas, a
    * non-zero angle rotates the canvas by 360 - angle unless noRotation is set.
    */
   public BitmapImage renderTiles(int scale, int angle, boolean skipIfSettled, BitmapImage target, boolean noRotation) {
      int orientation = Orientation.getOrientation();
      int scaledWidth = viewWidth / scale;
      int scaledHeight = viewHeight / scale;
      int marginX = (viewWidth - scaledWidth) / 2;
      int marginY = (viewHeight - scaledHeight) / 2;
      ImageCell[] cells = this.tiles;
      if (skipIfSettled && cells != null && this.grid.isSettled()) {
         target = null;
      } else {
         if (target == null) {
            if (this.buffer == null || this.buffer.getImageWidth() != scaledWidth || this.buffer.getImageHeight() != scaledHeight) {
               this.buffer = TransparentLayer.createImage(scaledWidth, scaledHeight, false);
            }

            target = this.buffer;
         }

         Graphics canvas = target.getCanvas();
         int color = canvas.getColor();
         boolean perspective;
         // Perspective is applied only at zoom 1 while keepLightOn is set.
         if (GuiMaster.keepLightOn && this.getZoomLevel() == 1) {
            perspective = true;
         } else {
            perspective = false;
         }

         if (perspective) {
            ViewTransform.applyPerspective(canvas);
         }

         Renderer renderer;
         boolean rotating;
         if (!noRotation && canvas instanceof Renderer) {
            if (angle != 0) {
               canvas.setEnabled(true);
               canvas.rotate(360 - angle);
               // The rotated canvas takes the place of the orientation, so the pending flag is
               // cleared and cells are drawn with orientation 0.
               Orientation.rotationPending = false;
               orientation = 0;
               renderer = (Renderer)canvas;
               rotating = true;
            } else {
               renderer = (Renderer)canvas;
               rotating = false;
            }
         } else {
            renderer = null;
            rotating = false;
         }

         if (cells != null) {
            // In mode 0 the cells are laid out for the orientation or the rotated grid before
            // drawing; other modes use their offsets as given.
            if (this.grid.mode == 0 && (orientation != 0 || this.rotated)) {
               ImageCell.arrange(cells, viewWidth, viewHeight, rotationOffset, orientation, this.rotated);
            }

            for(int index = 0; index < cells.length; ++index) {
               ImageCell cell = cells[index];
               if (cell != null) {
                  if (scale != 1) {
                     canvas.translate(-marginX - canvas.getOriginX(), -marginY - canvas.getOriginY());
                  }

                  if (cell.image != null) {
                     if (this.grid.mode != 0) {
                        canvas.drawImage(cell.image, cell.offsetX, cell.offsetY, 0);
                     } else {
                        canvas.drawRegion(cell.image, cell.screenX, cell.screenY, cell.width, cell.height, orientation, cell.offsetX, cell.offsetY, 0);
                     }
                  } else {
                     // The placeholder changes the colour, so the caller's colour is put back.
                     this.drawTilePlaceholder(canvas, cell, orientation);
                     canvas.setColor(color);
                  }
               }
            }
         }

         // The perspective restore only runs when no canvas rotation was used.
         if (renderer != null && rotating) {
            renderer.setEnabled(false);
         } else if (perspective) {
            ViewTransform.restorePerspective(canvas);
         }
      }

      return target;
   }

   // speeds up key scrolling while keys are repeated within a second
   private int nextScrollStep() {
      // A gap of more than one second restarts at 2; otherwise each call adds 2, so the 16th quick
      // repeat reaches 32. While a tile fetch runs the timestamp is not refreshed, so those
      // repeats still count from the earlier press.
      long now = System.currentTimeMillis();
      if (now - this.lastFrameTime > 1000L) {
         this.scrollSpeed = 2;
      } else if (this.scrollSpeed < 32) {
         this.scrollSpeed += 2;
      }

      if (!this.isDragging()) {
         this.lastFrameTime = now;
      }

      return this.scrollSpeed;
   }

   /**
    * Drops the offscreen image and line buffers so they are rebuilt on next use. It does nothing
    * when no image is held.
    */
   private synchronized void clearBuffers() {
      if (this.buffer != null) {
         this.buffer = null;
         this.columnBuffer = null;
         this.rowBuffer = null;
      }

   }

   // draws the tiles rendered at reduced size, enlarged by the zoom factor
   private void drawScaled(Graphics graphics, int zoom) {
      // Renders at 1/zoom of the view size without rotation, then enlarges the result back to the
      // full view.
      BitmapImage image = this.renderTiles(zoom, 0, false, null, true);
      if (image != null) {
         if (graphics instanceof Renderer) {
            ((Renderer)graphics).drawTexture(image, 0, 0, viewWidth, viewHeight, true);
         } else {
            int width = image.getImageWidth();
            int scaledWidth = width * zoom;
            int height = image.getImageHeight();
            // Nearest-neighbour enlargement: each source pixel is repeated zoom times across, and
            // each widened row is drawn zoom times down, so zoom 2 turns 120x160 into 240x320. The
            // line buffers are reallocated only when the width or zoom changes.
            if (this.rowBuffer == null || this.rowBuffer.length != scaledWidth || this.columnBuffer.length != width) {
               this.columnBuffer = new int[width];
               this.rowBuffer = new int[scaledWidth];
            }

            int row = 0;
            int targetRow = 0;
            while (row < height) {
               image.getPixels(this.columnBuffer, 0, width, 0, row, width, 1);
               int position = 0;
               for (int column = 0; column < width; column++) {
                  int pixel = this.columnBuffer[column];
                  for (int repeat = 0; repeat < zoom; repeat++) {
                     this.rowBuffer[position + repeat] = pixel;
                  }

                  position += zoom;
               }

               for (int repeat = 0; repeat < zoom; repeat++) {
                  graphics.drawPixels(this.rowBuffer, 0, scaledWidth, 0, targetRow + repeat, scaledWidth, 1, false);
               }

               row++;
               targetRow += zoom;
            }
         }
      }

   }

   /**
    * For a non-rotated map in orientation 5 or 6, covers bands of rotationOffset pixels at both
    * ends of the longer view axis: top and bottom in portrait, left and right otherwise.
    */
   public void drawEdgeMask(Graphics graphics) {
      int orientation = Orientation.getOrientation();
      if (!this.rotated && (orientation == 6 || orientation == 5)) {
         graphics.setColor(16777215);
         if (viewWidth < viewHeight) {
            graphics.fillRect(0, 0, viewWidth, rotationOffset);
            graphics.fillRect(0, viewHeight - rotationOffset - 1, viewWidth, viewHeight);
         } else {
            graphics.fillRect(0, 0, rotationOffset, viewHeight);
            graphics.fillRect(viewWidth - rotationOffset, 0, viewWidth, viewHeight);
         }
      }

   }

   // fills a missing tile with a grid pattern
   private void drawTilePlaceholder(Graphics graphics, ImageCell cell, int orientation) {
      // Quarter-turn orientations 5 and 6 draw the cell with width and height swapped.
      int height = cell.height;
      int width = cell.width;
      if (orientation == 5 || orientation == 6) {
         height = cell.width;
         width = cell.height;
      }

      graphics.setColor(-2236963);
      graphics.fillRect(cell.offsetX, cell.offsetY, width, height);
      graphics.setColor(-5197648);
      // Line spacing is one 25th of the longer view side, 12 pixels for 320. Lines stop half a
      // spacing before the far edges, so none lands close to that border.
      int spacing;
      if (viewHeight > viewWidth) {
         spacing = viewHeight / 25;
      } else {
         spacing = viewWidth / 25;
      }

      int bottom = height + cell.offsetY;
      int right = cell.offsetX + width;
      int lastRow = bottom - spacing / 2;
      for (int y = cell.offsetY; y < lastRow; y += spacing) {
         graphics.drawLine(cell.offsetX, y, right, y);
      }

      int lastColumn = right - spacing / 2;
      for (int x = cell.offsetX; x < lastColumn; x += spacing) {
         graphics.drawLine(x, cell.offsetY, x, bottom);
      }

   }

   /**
    * Turns a cell's top-left offset about the view centre for orientation 3 (180), 5 (90) or 6
    * (270 degrees). It then subtracts the width and height for 180, the width for 90 and the
    * height for 270. Other orientations leave the offset as it is, and the shared tempPoint is
    * returned.
    */
   public float[] transformPoint(int orientation, ImageCell cell) {
      this.tempPoint[0] = (float)cell.offsetX;
      this.tempPoint[1] = (float)cell.offsetY;
      switch(orientation) {
      case 3:
         this.rot180.transform(this.tempPoint, 0, this.tempPoint, 0, 1);
         this.tempPoint[0] -= (float)cell.width;
         this.tempPoint[1] -= (float)cell.height;
         break;
      case 5:
         this.rot90.transform(this.tempPoint, 0, this.tempPoint, 0, 1);
         this.tempPoint[0] -= (float)cell.width;
         break;
      case 6:
         this.rot270.transform(this.tempPoint, 0, this.tempPoint, 0, 1);
         this.tempPoint[1] -= (float)cell.height;
         break;
      default:
         break;
      }

      return this.tempPoint;
   }

   /**
    * Returns false when it drew nothing. The frame is skipped when the render queue is taken and
    * the clip starts at y = 0, and also while tilesPending is set and a cell lacks its image.
    * Otherwise tiles are drawn at zoom 1 directly or through drawScaled, then the centre symbols,
    * edge line and marker line follow.
    */
   @Override
   public boolean prepare(Graphics graphics) {
      boolean drawn;
      if (!renderQueue.tryAcquire(graphics) && graphics.getClipY() == 0) {
         drawn = false;
      } else {
         int orientation = Orientation.getOrientation();
         int color = graphics.getColor();
         boolean isRenderer = graphics instanceof Renderer;
         boolean hasTiles;
         try {
            ImageCell[] cells = this.tiles;
            if (cells != null) {
               hasTiles = true;
            } else {
               hasTiles = false;
            }

            int zoom = this.getZoomLevel();
            if (hasTiles) {
               // The early return still runs the finally block, which restores the colour and
               // releases the render queue.
               if (this.tilesPending) {
                  // wait until every tile has its image
                  for (int index = 0; index < cells.length; index++) {
                     ImageCell cell = cells[index];
                     if (cell == null || cell.image == null) {
                        return false;
                     }
                  }

                  this.tilesPending = false;
               }

               // For a Renderer the orientation is taken as 0 and zoom is capped at 1, so cells
               // are drawn unturned and unscaled.
               if (isRenderer) {
                  orientation = 0;
                  if (zoom > 1) {
                     zoom = 1;
                  }
               }

               if (this.grid.mode == 0 && (orientation != 0 || this.rotated)) {
                  ImageCell.arrange(cells, viewWidth, viewHeight, rotationOffset, orientation, this.rotated);
               }

               if (zoom == 1) {
                  for (ImageCell cell : cells) {
                     if (cell != null && cell.width > 0 && cell.height > 0) {
                        if (cell.image != null) {
                           if (this.grid.mode != 0) {
                              // In non-zero modes a Renderer draws the whole image at the cell
                              // offset. Other graphics draw the region turned by orientation, at
                              // the offset turned by transformPoint.
                              if (isRenderer) {
                                 graphics.drawImage(cell.image, cell.offsetX, cell.offsetY, 0);
                              } else {
                                 this.tempPoint = this.transformPoint(orientation, cell);
                                 graphics.drawRegion(cell.image, cell.screenX, cell.screenY, cell.width, cell.height, orientation, (int)this.tempPoint[0], (int)this.tempPoint[1], 0);
                              }
                           } else {
                              graphics.drawRegion(cell.image, cell.screenX, cell.screenY, cell.width, cell.height, orientation, cell.offsetX, cell.offsetY, 0);
                           }
                        } else {
                           this.drawTilePlaceholder(graphics, cell, orientation);
                           graphics.setColor(color);
                        }
                     }
                  }
               } else {
                  this.drawScaled(graphics, zoom);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            throw e;
         } finally {
            graphics.setColor(color);
            renderQueue.release(graphics);
         }

         if (hasTiles) {
            // Symbols are drawn only when the clip starts at x = 0.
            if (graphics.getClipX() == 0) {
               int centerX = halfWidth;
               int centerY = halfHeight;
               // With a non-zero scrollStep, the cross moves along one screen axis by the base
               // offset, with a sign set by orientation.
               if (this.scrollStep != 0) {
                  switch(orientation) {
                  case 0:
                     centerX = halfWidth;
                     centerY = halfHeight - this.offsetY;
                     break;
                  case 3:
                     centerX = halfWidth;
                     centerY = this.offsetY + halfHeight;
                     break;
                  case 5:
                     centerX = halfWidth;
                     centerY = halfHeight - this.offsetX;
                     break;
                  case 6:
                     centerX = halfWidth;
                     centerY = this.offsetX + halfHeight;
                     break;
                  default:
                     break;
                  }
               }

               if (!this.grid.isLoaded()) {
                  int symbolSize;
                  // While the grid is still loading, the symbol is size 2 at zoom level 4 and size
                  // 1 otherwise.
                  if (this.getZoomLevel() == 4) {
                     symbolSize = 2;
                  } else {
                     symbolSize = 1;
                  }

                  if (this.hasDirection) {
                     MapSymbols.drawSymbol(graphics, centerX, centerY, this.lastDirection, symbolSize);
                  } else {
                     MapSymbols.drawSymbol(graphics, centerX, centerY, 0, symbolSize);
                  }
               }

               graphics.setColor(-16776961);
               // A clipped edge is shown as a line through the cross: vertical when clippedY is
               // set, horizontal for clippedX alone, with a label beside the cross.
               if (clippedY || clippedX) {
                  if (clippedY) {
                     graphics.drawLine(centerX, 0, centerX, viewHeight);
                  } else {
                     graphics.drawLine(0, centerY, viewWidth, centerY);
                  }

                  graphics.drawAnchoredString("Ende", centerX + 7, centerY + 7, 20);
               }

               // The marker position is turned by orientation except on a Renderer. An on-screen
               // marker needs markerVisible, while an off-screen one always gets its line.
               if (this.markerX > 0 && this.markerY > 0) {
                  int x = this.markerX - this.getScreenX();
                  int y = this.markerY - this.getScreenY();
                  if (x < 0 || x > viewWidth || y < 0 || y > viewHeight || this.markerVisible) {
                     graphics.setColor(MapSymbols.spurColors[0]);
                     this.markerPixel[0] = x;
                     this.markerPixel[1] = y;
                     if (!isRenderer) {
                        this.applyOrientation(this.markerPixel);
                     }

                     MapSymbols.drawLine(graphics, centerX, centerY, this.markerPixel[0], this.markerPixel[1], MapSymbols.penSize);
                  }
               }
            }
         } else if (this.overlay != null) {
            // The overlay is drawn with its active state forced on, then set back to its earlier
            // isDone value.
            boolean wasDone = this.overlay.isDone();
            this.overlay.setActive(true);
            this.overlay.prepare(graphics);
            this.overlay.setActive(wasDone);
         } else {
            // With neither tiles nor overlay, the grid display area is filled with colour 0.
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.grid.displayWidth, this.grid.displayHeight);
         }

         graphics.setColor(color);
         drawn = true;
      }

      return drawn;
   }

   @Override
   public String toString() {
      return "Map";
   }

   @Override
   public boolean isInteractive() {
      return true;
   }
}
