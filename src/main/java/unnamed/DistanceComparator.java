/*
 * Orders TrackDistance items by ascending distance. The difference is cast to int, so items less
 * than one unit apart compare as equal.
 */
package unnamed;

final class DistanceComparator implements ItemComparator {
   @Override
   public int compare(Object first, Object second) {
      return (int)(((TrackDistance)first).distance - ((TrackDistance)second).distance);
   }
}
