/*
 * Declares opening a route between two points, as MapsRouteOpener does.
 */
package unnamed;

public interface RouteOpener {
   void openRoute(Object ref, android.content.Context ctx, GeoPoint2 from, GeoPoint2 to);

}
