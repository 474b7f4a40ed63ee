package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;

/** Exit saves the open map and its centre; the next start opens that map at that centre again. */
@RunWith(MidpRunner.class)
public class ExitRestoreTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    /** The map of MapViewTest: 512x512 pixels in 2x2 tiles, 1/1000 degree a pixel, top left at 47.512 N, 11.000 E. */
    private static void writeMap(NavBrowser app) throws Exception {
        File group = new File(new URI(NavBrowser.getStorageDir(app).getAppPath() + "maps/Testatlas/"));
        File dir = new File(group, "Testkarte");
        new File(dir, "tiles").mkdirs();
        String mf = "MapWidth=512\nMapHeight=512\n"
                + "RefPointTopLeftLat=47.512\nRefPointTopLeftLon=11.0\n"
                + "RefPointTopRightLat=47.512\nRefPointTopRightLon=11.512\n"
                + "RefPointBottomRightLat=47.0\nRefPointBottomRightLon=11.512\n"
                + "MapName=Testkarte\nMapPrefix=t\nMapPath=tiles\n"
                + "TiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\nTiledDelimiter=95\n";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "map.mf"))) {
            out.write(mf.getBytes("ISO-8859-1"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(group, "atlas.mf"))) {
            out.write("mapType0=1:1000\nmapName0=Testkarte\n".getBytes("ISO-8859-1"));
        }
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        for (int c = 0; c < 2; c++) {
            for (int r = 0; r < 2; r++) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "tiles/t" + c + "_" + r + ".jpg"))) {
                    tile.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
    }

    @Test
    public void exitSavesMapAndCentreAndNextStartRestoresThem() throws Exception {
        ActivityController<NavBrowser> first = AppStart.start();
        writeMap(first.get());
        MapAtlas atlas = null;
        for (ItemRenderer r : MapAtlas.load(7, new StringBuffer())) {
            if ("Testatlas".equals(r.getName())) atlas = (MapAtlas) r;
        }
        assertTrue(NavBrowser.loadMap(first.get(), atlas, new GeoPoint2(47.3, 11.2, 0f), false));
        AppStart.exit(first);
        assertTrue(Settings2.getInstance().get("last map").length() > 0);
        assertTrue(Settings2.getInstance().get("last location").length() > 0);

        NavBrowser second = AppStart.splash();
        AppStart.run(second, 40);
        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(second);
        assertEquals("Testatlas", view.getTarget().getName());
        assertEquals(47.3, view.getCenter().getLatitude(), 0.002);
        assertEquals(11.2, view.getCenter().getLongitude(), 0.002);
    }
}
