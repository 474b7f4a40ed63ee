package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void exitSavesMapAndCentreAndNextStartRestoresThem() throws Exception {
        ActivityController<NavBrowser> first = AppStart.start();
        MapViewTest.writeMap(first.get());
        MapAtlas atlas = null;
        // atlas stays null if no scanned renderer is named "Testatlas".
        for (ItemRenderer r : MapAtlas.load(7, new StringBuffer())) {
            if ("Testatlas".equals(r.getName())) atlas = (MapAtlas) r;
        }
        assertTrue(NavBrowser.loadMap(first.get(), atlas, new GeoPoint2(47.3, 11.2, 0f), false));
        AppStart.exit(first);
        // Exit writes both settings; the second start reads them to restore the map and centre.
        assertTrue(Settings2.getInstance().get("last map").length() > 0);
        assertTrue(Settings2.getInstance().get("last location").length() > 0);

        NavBrowser second = AppStart.splash();
        AppStart.run(second, 40);
        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(second);
        assertEquals("Testatlas", view.getTarget().getName());
        // 0.002 degrees is about 220 m of latitude; the longitude check uses the same tolerance.
        assertEquals(47.3, view.getCenter().getLatitude(), 0.002);
        assertEquals(11.2, view.getCenter().getLongitude(), 0.002);
    }
}
