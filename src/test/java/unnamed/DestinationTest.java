package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gps.GpsManagementTest;
import fendelor.location.CoordinateDialog;
import fendelor.plugins.Waypoints.WaypointList;

/** "Zielpunkt setzen" on an open map: waypoints added at the map centre are listed once each, and the distance shown follows the GPS. */
@RunWith(MidpRunner.class)
public class DestinationTest {
    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    private static MapAtlas writeAndScanMap(NavBrowser app) throws Exception {
        MapViewTest.writeMap(app);
        return MapViewTest.scan("Testatlas");
    }

    @Test
    public void theDestinationAndAnAddedWaypointAreListed() throws Exception {
        NavBrowser app = AppStart.start().get();
        assertTrue(NavBrowser.loadMap(app, writeAndScanMap(app), new GeoPoint2(47.3, 11.2, 0f), false));
        AppStart.run(app, 20);

        app.handleItemAction(NavBrowser.destinationItem); // "Zielpunkt setzen": the map centre
        AppStart.run(app, 5);
        Track target = NavBrowser.getCurrentTrack(app);
        assertNotNull(target);
        assertEquals("Zielpunkt", target.getSegmentPoint(0).getName());
        // 0.002 degrees of latitude is about 220 m.
        assertEquals(47.3, target.getSegmentPoint(0).getLatitude(), 0.002);
        // Once a destination exists, the menu entry turns into "Zielpunkt löschen".
        assertEquals("Zielpunkt löschen", NavBrowser.destinationItem.getLabel());

        for (int i = 0; i < 2; i++) {
            TrackManagementDialog.addWaypoint(); // "Wegpunkt hinzufügen" at the map centre
            AppStart.run(app, 5);
            CoordinateDialog add = (CoordinateDialog) GuiMaster.getDisplay().getCurrent();
            // OK accepts the coordinates the dialog offers, the map centre.
            add.commandAction(CoordinateDialog.okCommand, add);
            AppStart.run(app, 10);
        }

        WaypointList list = new WaypointList(app);
        assertEquals(3, list.size()); // the destination and each new waypoint once
        StringBuilder rows = new StringBuilder();
        // Everything from " (" on is cut, leaving the name; the ';' after each name keeps
        // "Wegpunkt 1;" from matching "Wegpunkt 10".
        for (int i = 0; i < list.size(); i++) rows.append(list.getString(i).replaceAll(" \\(.*", "")).append(';');
        assertTrue(rows.toString(), rows.indexOf("Zielpunkt;") >= 0 && rows.indexOf("Wegpunkt 1;") >= 0 && rows.indexOf("Wegpunkt 2;") >= 0);
    }

    @Test
    public void theDistanceToTheDestinationFollowsTheGpsInTheFirstSession() throws Exception {
        NavBrowser app = AppStart.start().get();
        assertTrue(NavBrowser.loadMap(app, writeAndScanMap(app), new GeoPoint2(47.3, 11.2, 0f), false));
        AppStart.run(app, 20);
        app.handleItemAction(NavBrowser.destinationItem); // "Zielpunkt setzen": 47.3 N 11.2 E
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsManagementTest.choose(GpsManagementTest.open(app), "Verbinden");
        // the map has the focus again (Robolectric's activity answers the focus from its own field)
        shadowOf(app).setCurrentFocus((View) GuiMaster.getDisplay().getCurrent());

        MapLayer map = NavBrowser.getMapScreen(app);
        for (double lat : new double[] {47.2, 47.25}) {
            GpsManagementTest.fix(app, lat, 11.2);
            AppStart.run(app, 10);
            View view = (View) ((MapLayer2D) NavBrowser.getCurrentMapView(app)).getPainter(); // the map's SurfaceView
            // The labels are read after the view is drawn into an offscreen 480×800 bitmap.
            view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            String shown = String.join(" ", map.getLabels(1));
            assertTrue(shown, shown.startsWith("Zielpunkt in "));
            // One degree of latitude is taken as 111.2 km: lat 47.2 gives 0.1 × 111.2 = 11.12 km,
            // 47.25 gives 5.56 km. All but digits and dots are stripped, so the label may hold
            // only one number.
            assertEquals(shown, (47.3 - lat) * 111.2, Double.parseDouble(shown.replaceAll("[^0-9.]", "")), 0.2);
        }
    }

    /** A POI stored far east (Tokio) is loaded again around its place. */
    @Test
    public void aPoiFarEastIsLoadedAroundItsPlace() throws Exception {
        // A fresh folder, so no POI from an earlier run is found.
        File dir = Files.createTempDirectory("pois").toFile();
        PoiFileStorage pois = new PoiFileStorage("file://" + dir.getAbsolutePath() + "/");
        GeoPoint2 tokio = new GeoPoint2(35.68, 139.76, 0f);
        pois.addPoi(new TrackPoint(tokio, "Tokio", null));
        PointList shown = new PointList();
        // Searched from the POI's own place; one hit shows that longitude 139.76 survives storing
        // and loading.
        assertTrue(pois.loadAround(tokio, 10000, shown));
        assertEquals(1, shown.size());
    }

    /** The top row of the Wegpunkte list deleted twice: the list opened again lacks just the first two rows. */
    @Test
    public void theTopWaypointRowDeletedTwiceRemovesTwoWaypoints() throws Exception {
        NavBrowser app = AppStart.start().get();
        assertTrue(NavBrowser.loadMap(app, writeAndScanMap(app), new GeoPoint2(47.3, 11.2, 0f), false));
        AppStart.run(app, 20);
        for (String name : new String[] { "Alm", "Quelle", "Gipfel" }) { // "Punkt hinzufügen", OK: the point at the map centre
            AppHolder.getApp().getAnimator().animate(new TrackPoint(NavBrowser.getCurrentMapView(app).getCenter(), name, (String) null), null);
            AppStart.run(app, 10);
        }

        WaypointList list = new WaypointList(app);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) rows.add(list.getString(i));
        // At least three, since rows other than the three added may be listed.
        assertTrue(rows.toString(), rows.size() >= 3);
        for (int i = 0; i < 2; i++) {
            // Row 0 is selected both times; after the first delete, the former second row is at
            // the top.
            list.a(0, true);
            for (Object c : javax.microedition.lcdui.List.d(list)) {
                if ("Löschen".equals(c.toString())) list.commandAction((Segment) c, list);
            }
            AppStart.run(app, 10);
        }
        WaypointList again = new WaypointList(app);
        ArrayList<String> left = new ArrayList<>();
        for (int i = 0; i < again.size(); i++) left.add(again.getString(i));
        // Expected is all but the first two original rows; both lists are sorted, so the order of
        // the reopened list does not matter.
        ArrayList<String> expected = new ArrayList<>(rows.subList(2, rows.size()));
        Collections.sort(expected);
        Collections.sort(left);
        assertEquals(expected, left);
    }
}
