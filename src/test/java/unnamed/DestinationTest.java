package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.location.CoordinateDialog;
import fendelor.plugins.Waypoints.WaypointList;

/** "Zielpunkt setzen" on an open map, then a waypoint added at the map centre: the waypoint list shows it. */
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
        assertEquals(47.3, target.getSegmentPoint(0).getLatitude(), 0.002);
        assertEquals("Zielpunkt löschen", NavBrowser.destinationItem.getLabel());

        TrackManagementDialog.addWaypoint(); // "Wegpunkt hinzufügen" at the map centre
        AppStart.run(app, 5);
        CoordinateDialog add = (CoordinateDialog) GuiMaster.getDisplay().getCurrent();
        add.commandAction(CoordinateDialog.okCommand, add);
        AppStart.run(app, 10);

        WaypointList list = new WaypointList(app);
        assertEquals(2, list.size()); // the destination and the new waypoint
        assertTrue(list.getString(0).startsWith("Zielpunkt") || list.getString(1).startsWith("Zielpunkt"));
    }
}
