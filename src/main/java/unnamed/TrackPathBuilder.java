/*
 * Selects the points of a track that matter for the current view rectangle in grid coordinates and
 * writes them into an output list, with a marker point where runs of kept points are not adjacent.
 * draw keeps the previous selection while the view stays close to the last one; a rebuild uses the
 * view widened by 15 on every side. All access to the output list is wrapped in the track's
 * listeners acquire and release.
 */
package unnamed;

public class TrackPathBuilder {
   private int lastY;
   private int lastX;
   private int lastMaxY;
   private int lastMaxX;
   private int lastCount;
   private Track lastTrack;
   private MapDescriptor lastPath;
   // Inserted between two runs of points that are not adjacent in the source list
   private static final TrackPoint clipMarker;
   private static int lastGroupIndex;

   static {
      clipMarker = TrackPoint.ofInfo("#CMDClip");
      lastGroupIndex = 0;
   }

   public TrackPathBuilder() {
      // Far-off sentinel corners and a null track make the first draw always rebuild.
      this.lastX = -999999;
      this.lastY = -999999;
      this.lastCount = 0;
      this.lastTrack = null;
      this.lastPath = null;
   }

   public void reset() {
      this.lastX = -999999;
      this.lastY = -999999;
      this.lastCount = 0;
      this.lastTrack = null;
      this.lastPath = null;
   }

   public void draw(Track track, int minX, int maxX, int minY, int maxY, PointList out, int[] range) {
      int totalCount = track != null ? track.getTotalCount() : 0;
      if(track != null && totalCount != 0) {
         MapDescriptor projection = track.getProjection();
         // The cache is reused only for the same track object, the same projection and point
         // count, and view corners each moved by at most 15 on each axis.
         if(this.lastTrack == track && this.lastPath == projection && totalCount == this.lastCount && Math.abs(minX - this.lastX) <= 15 && Math.abs(minY - this.lastY) <= 15 && Math.abs(maxX - this.lastMaxX) <= 15 && Math.abs(maxY - this.lastMaxY) <= 15) {
            // The last output element was appended from getLastPoint during collection, so on a
            // cache hit only that element is replaced with the newest last point.
            if(track.isLive()) {
               try {
                  track.listeners.acquire(out);
                  TrackPoint lastPoint = track.getLastPoint();
                  if(track.isLive() && lastPoint != null && out.size() > 0) {
                     out.setElementAt(lastPoint, out.size() - 1);
                  }
               } catch (Exception e) {
                  AppLog.logErrorWithCause("Adding the current point failed!", e);
               } finally {
                  track.listeners.release(out);
               }

            }
         } else {
            collectPath(track, minX - 15, maxX + 15, minY - 15, maxY + 15, out, range);
            this.lastX = minX;
            this.lastY = minY;
            this.lastMaxX = maxX;
            this.lastMaxY = maxY;
            this.lastCount = totalCount;
            this.lastTrack = track;
            this.lastPath = projection;
         }
      }
   }

   public static void collectPath(Track track, int minX, int maxX, int minY, int maxY, PointList out, int[] range) {
      try {
         track.listeners.acquire(out);
         out.clear();
         PointList points = track.getDisplayPoints();
         appendVisiblePoints(track, points, minX, maxX, minY, maxY, out, range);
      } finally {
         track.listeners.release(out);
      }

   }

   public static void appendVisiblePoints(Track track, PointList points, int minX, int maxX, int minY, int maxY, PointList out, int[] range) {
      TrackPoint lastAdded = null;
      int lastIndex = -1;
      int firstIndex = -1;
      // This local shadows the static field of the same name, so gap tracking restarts at index 0
      // on every call. A first kept run that starts past index 1 is therefore preceded by a
      // marker.
      int lastGroupIndex = 0;
      int count = points.size();
      if(count != 0) {
         TrackPoint previous = (TrackPoint)points.get(0);
         byte previousFlags = computeClipFlags(previous, minX, maxX, minY, maxY);
         if(count == 1 && previousFlags == 0) {
            out.add(previous);
         } else if(count < 10) {
            for(int i = 0; i < count; ++i) {
               out.add(points.get(i));
            }
         } else {
            // Example: with 21 points where only segments 3-4 and 9-10 pass the outcode test, the
            // output is marker, 3, 4, marker, 9, 10, then the track's last point, and range
            // becomes 4 and 10.
            for(int i = 1; i < count; ++i) {
               TrackPoint current = (TrackPoint)points.get(i);
               byte currentFlags = computeClipFlags(current, minX, maxX, minY, maxY);
               int commonFlags = previousFlags & currentFlags;
               // keep the segment unless both ends lie outside on the same side
               if(previousFlags == 0 || currentFlags == 0 || commonFlags == 0) {
                  if(lastAdded != previous) {
                     // A gap is measured against the last group kept earlier in this call.
                     if(i - 1 - lastGroupIndex > 1) {
                        out.add(clipMarker);
                     }

                     out.add(previous);
                     lastGroupIndex = i - 1;
                  }

                  firstIndex = firstIndex < 0?i:firstIndex;
                  if(i - lastGroupIndex > 1) {
                     out.add(clipMarker);
                  }

                  out.add(current);
                  lastGroupIndex = i;
                  lastIndex = i;
                  lastAdded = current;
               }

               previousFlags = currentFlags;
               previous = current;
            }
         }

         // The track's last point is appended whether or not it lies in the view.
         TrackPoint lastPoint = track.getLastPoint();
         if(lastPoint != null) {
            out.add(lastPoint);
         }

         if(range != null) {
            // range gets the index of the end point of the first kept segment and of the last kept
            // point. When the loop kept nothing or did not run, it becomes 0 and count minus 1.
            lastIndex = lastIndex < 0?count - 1:lastIndex;
            range[0] = firstIndex < 0?0:firstIndex;
            range[1] = lastIndex;
         }

      }
   }

   // Outcode of a point against the rectangle: 1 left, 2 right, 4 above, 8 below
   private static byte computeClipFlags(TrackPoint point, int minX, int maxX, int minY, int maxY) {
      byte flags = 0;
      if(point.gridX < minX) {
         flags = 1;
      } else if(point.gridX > maxX) {
         flags = 2;
      }

      if(point.gridY < minY) {
         flags |= 4;
      } else if(point.gridY > maxY) {
         flags |= 8;
      }

      return flags;
   }
}
