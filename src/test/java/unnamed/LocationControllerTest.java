/*
 * Runs the started app with Robolectric's shadow LocationManager as the phone's GNSS and checks
 * that a simulated fix travels through the app. One test turns on live tracking in the settings,
 * connects through the GPS menu and feeds a fix. It then steps the app until a local StandInServer
 * records a request, and checks the name and position in it. The other test starts the location
 * provider directly, simulates GNSS start, first fix and a Location, and reads the resulting fix
 * from a listener queue. Both rely on idling or stepping the main looper so queued callbacks run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLocationManager;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gps.GpsManagementTest;
import fendelor.gps.GpsReceiverTest;
import stubs.StandInServer;

/** The internal Android GPS: after the first GNSS fix a location from the system reaches the listeners; live tracking sends it to the live address. */
@RunWith(MidpRunner.class)
public class LocationControllerTest {
    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, via JUnit's After.
        AppStart.stop();
    }

    @Test
    public void liveTrackingSendsThePositionToTheLiveAddress() throws Exception {
        // Created before the try so the finally block can always stop it.
        StandInServer server = new StandInServer(Files.createTempDirectory("live").toFile());
        try {
            NavBrowser app = AppStart.start().get();
            // The settings are made after the start and before "Verbinden", so the connect sees
            // live tracking already on.
            Settings2.getInstance().set("live address", server.url() + "/live");
            Settings2.getInstance().set("live name", "Anna");
            Settings2.getInstance().set("live track", "true"); // the switch "Live Tracking" in the settings
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            GpsManagementTest.choose(GpsManagementTest.open(app), "Verbinden");
            GpsManagementTest.fix(app, 48.137, 11.575);
            // Steps the app one unit at a time, at most 200 times, and stops early once a request
            // arrives. If none arrives, get(0) below fails.
            for (int i = 0; i < 200 && server.received.isEmpty(); i++) AppStart.run(app, 1);

            Map<String, String> sent = server.received.get(0);
            assertEquals("Anna", sent.get("msg"));
            // The loc field is parsed back into a point and compared to within 1e-3 degrees.
            GeoPoint2 at = new GeoPoint2(sent.get("loc"));
            assertEquals(48.137, at.getLatitude(), 1e-3);
            assertEquals(11.575, at.getLongitude(), 1e-3);
        } finally {
            server.stop();
        }
    }

    @Test
    public void systemFixReachesFrameListener() throws Exception {
        NavBrowser app = AppStart.start().get();
        ShadowLocationManager system = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider must be enabled before the provider starts.
        system.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationProvider gps = NavBrowser.getGpsManager(app);
        assertTrue(gps instanceof nk);
        // The queue is registered before startWithPriority, so it sees every fix delivered after
        // the start.
        BlockingQueue<LocationFix> fixes = GpsReceiverTest.listen(gps);
        gps.startWithPriority(2); // as the GPS menu's "Verbinden" does
        // Runs the work that the start queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Status started, then first fix, then the location: the order the class comment gives
            // for a location to reach the listeners.
            system.simulateGnssStatusStarted();
            system.simulateGnssStatusFirstFix(1000);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(48.137);
            location.setLongitude(11.575);
            location.setAltitude(520);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            system.simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();

            // Waits up to 5 seconds. A null result means no fix arrived and fails the next
            // assertion.
            LocationFix fix = fixes.poll(5, TimeUnit.SECONDS);
            assertNotNull(fix);
            assertEquals(48.137, fix.getPosition().getLatitude(), 1e-5);
            assertEquals(11.575, fix.getPosition().getLongitude(), 1e-5);
            assertEquals(1, gps.getCurrentState());
        } finally {
            // Resets the provider even when an assertion fails, then idles the looper so anything
            // the reset queued runs before the next test.
            LocationProvider.reset();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
