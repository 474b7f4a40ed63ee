/*
 * Declares marker placement, a tracking toggle, layer and center queries, and recentering.
 */
package unnamed;

public interface MapView {
   void addMarker(NavAction dir, GeoPoint2 pointer);

   void setTracking(boolean tracking);

   MapDescriptor getLayer();

   boolean isTracking();

   GeoPoint2 getCenter();

   void recenter();

}
