/*
 * Pairs each track point with its distance from the map view's center, and can sort the pairs by
 * distance. With no app or no map view every distance is -1 and no sort is done.
 */
package unnamed;

public class TrackDistance {
   public double distance;
   public TrackPoint point;

   public TrackDistance(TrackPoint point, double distance) {
      this.point = point;
      this.distance = distance;
   }

   /**
    * -1 marks a distance that could not be measured.
    */
   public TrackDistance(TrackPoint point) {
      this(point, -1.0D);
   }

   public static TrackDistance[] withDistances(PointList points, boolean sort) {
      TrackDistance[] distances = new TrackDistance[points.size()];
      App app = AppHolder.getApp();
      GeoPoint2 position;
      if (app != null && app.getMapView() != null) {
         position = app.getMapView().getCenter();
      } else {
         position = null;
      }

      int size = points.size();

      for(int i = 0; i < size; ++i) {
         TrackPoint point = (TrackPoint)points.get(i);
         if (position != null) {
            distances[i] = new TrackDistance(point, point.distanceTo(position));
         } else {
            distances[i] = new TrackDistance(point);
         }
      }

      TrackDistance[] result;
      if (position != null && sort) {
         int start = distances.length > 0 && distances[0].point.getDescription().equals("Track-Start") ? 2 : 0;
         // Sorted results go into a new array. When there is no position or sort is false, the
         // unsorted array is returned as it is.
         result = new TrackDistance[distances.length];
         MathUtil.mergeSort(distances, result, start, new DistanceComparator());
      } else {
         result = distances;
      }

      return result;
   }
}
