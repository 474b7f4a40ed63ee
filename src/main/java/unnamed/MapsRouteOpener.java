/*
 * Builds a maps directions URL between two points and hands it to the app's MIDlet.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class MapsRouteOpener implements RouteOpener {
   @Override
   public void openRoute(Object ref, android.content.Context ctx, GeoPoint2 from, GeoPoint2 to) {
      // Each coordinate is truncated toward zero to four decimals: 48.123456 becomes 481234 after
      // scaling, then 48.1234 as a float.
      String url = "http://maps.google.com/maps?saddr=" + ((int)((from.getLatitude() * 10000.0)) / 10000.0f) + "," + ((int)((from.getLongitude() * 10000.0)) / 10000.0f) + "&daddr=" + ((int)((to.getLatitude() * 10000.0)) / 10000.0f) + "," + ((int)((to.getLongitude() * 10000.0)) / 10000.0f);

      App app = AppHolder.getApp();

      MIDlet midlet = app.getMidlet();

      midlet.c_(url);
   }

}
