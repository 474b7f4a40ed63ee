package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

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

    /** A map of 512x512 pixels in 2x2 tiles, 1/1000 degree a pixel, top left at 47.512 N, 11.000 E. */
    private static MapAtlas writeMap(NavBrowser app) throws Exception {
        File group = new File(new URI(NavBrowser.getStorageDir(app).getAppPath() + "maps/Zielatlas/"));
        File dir = new File(group, "Karte");
        new File(dir, "tiles").mkdirs();
        String mf = "MapWidth=512\nMapHeight=512\nRefPointTopLeftLat=47.512\nRefPointTopLeftLon=11.0\n"
                + "RefPointTopRightLat=47.512\nRefPointTopRightLon=11.512\nRefPointBottomRightLat=47.0\nRefPointBottomRightLon=11.512\n"
                + "MapName=Karte\nMapPrefix=t\nMapPath=tiles\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\nTiledDelimiter=95\n";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "map.mf"))) {
            out.write(mf.getBytes("ISO-8859-1"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(group, "atlas.mf"))) {
            out.write("mapType0=1:1000\nmapName0=Karte\n".getBytes("ISO-8859-1"));
        }
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        for (int c = 0; c < 2; c++) {
            for (int r = 0; r < 2; r++) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "tiles/t" + c + "_" + r + ".jpg"))) {
                    tile.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        for (ItemRenderer r : MapAtlas.load(7, new StringBuffer())) {
            if ("Zielatlas".equals(r.getName())) return (MapAtlas) r;
        }
        throw new AssertionError("not scanned");
    }

    @Test
    public void theDestinationAndAnAddedWaypointAreListed() throws Exception {
        NavBrowser app = AppStart.start().get();
        assertTrue(NavBrowser.loadMap(app, writeMap(app), new GeoPoint2(47.3, 11.2, 0f), false));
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
