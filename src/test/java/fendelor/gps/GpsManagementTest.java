/*
 * Drives the GPS menu of a started app row by row, with fixes simulated through Robolectric's
 * LocationManager shadow, and checks what reaches a frame listener, the saved "gps connected"
 * setting and the GPS data screen. connect starts the app and enables the GPS provider before the
 * menu is first opened. open, choose and fix are public static so GpsReceiverTest can reuse them.
 * tearDown's AppStart.stop exits the app and deletes navbr.info, so each test starts from the
 * terms again.
 */
package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.ChoiceList;
import unnamed.GuiMaster;
import unnamed.LocationFix;
import unnamed.LocationProvider;
import unnamed.Settings2;

/** The GPS menu from the main menu: connect, disconnect, reconnect at start, and the GPS data screen, with fixes from the internal receiver. */
@RunWith(MidpRunner.class)
public class GpsManagementTest {
    /**
     * Set by connect and read by the tests that follow it; open and fix take it as their app.
     */
    private NavBrowser app;

    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    private LocationProvider connect() throws Exception {
        app = AppStart.start().get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Called before the menu is first opened in each test; both GpsReceiverTest's Bluetooth
        // test and this class do the same.
        GpsManagementDialog.clearInstance();
        return NavBrowser.getGpsManager(app);
    }

    /** A fix of the internal receiver at the place: 7 satellites, 5 m. */
    public static void fix(NavBrowser app, double lat, double lon) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each fix first reports GNSS status started and a first fix, then the location itself, so
        // the receiver sees satellite status before the position.
        shadowOf(lm).simulateGnssStatusStarted();
        shadowOf(lm).simulateGnssStatusFirstFix(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(700);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp is taken from System.nanoTime, matching the wall-clock time
        // set just above.
        l.setElapsedRealtimeNanos(System.nanoTime());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        l.setExtras(extras);
        shadowOf(lm).simulateLocation(l);
        AppStart.run(app, 5);
    }

    /** The main menu's row "Gps": the GPS menu as shown, and its rows. */
    public static GpsManagementDialog open(NavBrowser app) throws Exception {
        ChoiceList main = (ChoiceList) app.getPrimaryStore();
        // The row is found by its label "Gps" and passed as a selection event, as a tap on the
        // main menu would.
        main.handleEvent(true, main.findItem("Gps"), 0);
        AppStart.run(app, 5);
        return (GpsManagementDialog) GuiMaster.getDisplay().getCurrent();
    }

    private static String rows(GpsManagementDialog menu) {
        StringBuilder rows = new StringBuilder();
        // Each row is followed by ';', so a menu with the rows "Verbinden" and "Suche Geräte"
        // gives "Verbinden;Suche Geräte;".
        for (int i = 0; i < menu.size(); i++) rows.append(menu.getString(i)).append(';');
        return rows.toString();
    }

    /** Picks the row and waits until the menu closes or shows what the row opens. */
    public static void choose(GpsManagementDialog menu, String row) throws Exception {
        for (int i = 0; i < menu.size(); i++) {
            // Every row equal to the label is selected; if none matches, the selection stays as it
            // was.
            if (row.equals(menu.getString(i))) menu.setSelectedIndex(i, true);
        }
        menu.commandAction(List.j(menu), menu);
        // Runs at least 10 rounds, then keeps going while the menu is still shown, up to 300
        // rounds. NavBrowser.instance is used because this helper has no app parameter.
        for (int i = 0; i < 300 && (i < 10 || GuiMaster.getDisplay().getCurrent() == menu); i++) {
            AppStart.run(NavBrowser.instance, 1);
        }
    }

    @Test
    public void menuRowConnectsAndDisconnects() throws Exception {
        LocationProvider gps = connect();
        BlockingQueue<LocationFix> fixes = fendelor.gps.GpsReceiverTest.listen(gps);
        GpsManagementDialog menu = open(app);
        assertEquals("Verbinden;Suche Ger\u00e4te;", rows(menu));
        choose(menu, "Verbinden");
        fix(app, 47.1, 11.2);
        assertNotNull(fixes.poll(5, TimeUnit.SECONDS));
        // The menu is fetched again after the fix, and its rows must now be those of a connected
        // GPS.
        menu = open(app); // opened again: the rows of the connected GPS, no stale "Warten..."
        assertEquals("Trennen;Zeige GPS Daten;Suche Ger\u00e4te;", rows(menu));
        choose(menu, "Trennen");
        // After "Trennen" the provider reports state 3, the same value
        // reconnectWhenConnectedBefore expects before it reconnects.
        assertEquals(3, gps.getCurrentState());
        assertEquals("false", Settings2.getInstance().get("gps connected"));
        fixes.clear();
        fix(app, 47.2, 11.3);
        // With the link cut, a new fix must not reach the listener within one second.
        assertNull(fixes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void reconnectWhenConnectedBefore() throws Exception {
        LocationProvider gps = connect();
        BlockingQueue<LocationFix> fixes = fendelor.gps.GpsReceiverTest.listen(gps);
        assertEquals(3, gps.getCurrentState());
        // The setting is written before restoreGps, which is expected to read it and connect; the
        // state moves from 3 to 1 once a fix arrives.
        Settings2.getInstance().set("gps connected", "true");
        app.restoreGps();
        AppStart.run(app, 10);
        fix(app, 47.1, 11.2);
        LocationFix f = fixes.poll(5, TimeUnit.SECONDS);
        assertNotNull(f);
        assertEquals(47.1, f.getPosition().getLatitude(), 1e-5);
        assertEquals(1, gps.getCurrentState());
    }

    @Test
    public void dataScreenShowsTheFix() throws Exception {
        connect();
        choose(open(app), "Verbinden");
        fix(app, 47.1, 11.2);
        choose(open(app), "Zeige GPS Daten");
        GpsWatchDialog screen = (GpsWatchDialog) GuiMaster.getDisplay().getCurrent();
        // The second fix is sent more than a second after the first, and only after the data
        // screen is shown; its items are read after that fix.
        Thread.sleep(1100);
        fix(app, 47.1, 11.2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < screen.size(); i++) {
            // Every item on the screen is cast to StringItem and written as label=text; an
            // accuracy of 5 must appear as "Präzision=5.0m".
            StringItem item = (StringItem) screen.a(i);
            shown.append(item.getLabel()).append('=').append(item.getText()).append(';');
        }
        assertTrue(shown.toString(), shown.indexOf("Sat.=7;") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Präzision=5.0m;") >= 0);
    }
}
