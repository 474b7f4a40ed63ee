/*
 * Tests that drive the started app under Robolectric, from map files written to disk through to
 * the 2D view and the map list. start() clears two singletons, builds the activity, pumps drawing
 * and the main looper until a Form is current, selects its "Zustimmen" entry and pumps again.
 * writeMap puts a tiled map and its atlas file under the app's storage, and scan finds that atlas
 * by name among the loaded renderers. Each test relies on this order: start, then writeMap, then
 * scan, and only then loading or managing the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;

/** Map management and the 2D map view, from the started program. */
@RunWith(MidpRunner.class)
public class MapViewTest {
    /**
     * Each round draws the decor view into a new 480x800 bitmap, runs the main looper's queued
     * tasks, then sleeps 20 ms so work on other threads can go on between rounds.
     */
    private static void run(NavBrowser app, int rounds) throws InterruptedException {
        View decor = app.getWindow().getDecorView();
        for (int i = 0; i < rounds; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static NavBrowser start() throws Exception {
        // Registers StatFs figures for the root: 1<<20 blocks in all, of which 1<<19 are free and
        // 1<<19 available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // Sets the static instance field of both classes to null, so this test's app builds new
        // ones instead of reusing the previous test's.
        for (String f : new String[] {"unnamed.Settings2", "unnamed.AppStorage"}) {
            java.lang.reflect.Field i = Class.forName(f).getDeclaredField("instance");
            i.setAccessible(true);
            i.set(null, null);
        }
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        // Pumps at most 100 rounds until a Form is current; if another displayable is current
        // after that, the cast below fails.
        for (int i = 0; i < 100 && !(GuiMaster.getDisplay().getCurrent() instanceof Form); i++) {
            run(app, 1);
        }
        Form terms = (Form) GuiMaster.getDisplay().getCurrent();
        // Finds the entry whose text is "Zustimmen" and hands it, as the title of a menu item, to
        // the Form's dialog as a selection.
        for (Object c : Form.d(terms)) {
            if ("Zustimmen".equals(c.toString())) {
                RoboMenuItem pick = new RoboMenuItem();
                pick.setTitle((Segment) c);
                ((Dialog) terms.getView()).onMenuItemSelected(0, pick);
            }
        }
        // 60 more rounds let the app carry on once the entry is selected.
        run(app, 60);
        return app;
    }

    /** An atlas folder holding a map folder of 512x512 pixels in 2x2 tiles of 256, 1/1000 degree a pixel, top left at 47.512 N, 11.000 E. */
    public static File writeMap(NavBrowser app) throws Exception {
        // The storage path is a URI string, so it is turned into a File through URI; the atlas
        // folder is maps/Testatlas/ under it.
        File group = new File(new URI(NavBrowser.getStorageDir(app).getAppPath() + "maps/Testatlas/"));
        File dir = new File(group, "Testkarte");
        // One mkdirs call creates both the Testatlas/Testkarte folders and tiles/.
        new File(dir, "tiles").mkdirs();
        // The reference points span 11.0 to 11.512 E and 47.0 to 47.512 N over 512 pixels, so each
        // pixel is 0.512/512 = 0.001 degree both ways.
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
            // The atlas lists a single map, at index 0, with the same name as the map folder.
            out.write("mapType0=1:1000\nmapName0=Testkarte\n".getBytes("ISO-8859-1"));
        }
        // A single uniform tile is compressed four times; the names t<column>_<row>.jpg in tiles/
        // follow MapPrefix t and MapPath tiles.
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(0xff336699);
        for (int c = 0; c < 2; c++) {
            for (int r = 0; r < 2; r++) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "tiles/t" + c + "_" + r + ".jpg"))) {
                    tile.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        // Returns the atlas folder, which deleteMapRemovesItsFolder checks is gone after the
        // delete.
        return group;
    }

    /**
     * Returns the first loaded renderer with this name, cast to MapAtlas; if none matches, it
     * fails with the errors that the load wrote into the buffer.
     */
    public static MapAtlas scan(String name) {
        StringBuffer errors = new StringBuffer();
        for (ItemRenderer r : MapAtlas.load(7, errors)) {
            if (name.equals(r.getName())) return (MapAtlas) r;
        }
        throw new AssertionError("not scanned: " + name + " " + errors);
    }

    @Test
    public void scannedMapOpensInThe2DViewWithItsTile() throws Exception {
        NavBrowser app = start();
        writeMap(app);
        MapAtlas atlas = scan("Testatlas");
        // 47.3 N 11.2 E lies inside the map, 212 pixels below its top and 200 right of its left
        // edge.
        GeoPoint2 point = new GeoPoint2(47.3, 11.2, 0f);
        assertTrue(NavBrowser.loadMap(app, atlas, point, false));
        run(app, 20);

        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(app);
        assertSame(atlas, view.getTarget());
        // A tolerance of 0.002 degree allows two map pixels.
        assertEquals(47.3, view.getCenter().getLatitude(), 0.002);
        assertEquals(11.2, view.getCenter().getLongitude(), 0.002);
        // grid is a private field of MapView2, read through reflection on the view's mapEngine.
        java.lang.reflect.Field grid = MapView2.class.getDeclaredField("grid");
        grid.setAccessible(true);
        assertTrue("tiles loaded", ((TileGrid) grid.get(view.mapEngine)).isLoaded());
    }

    /** A finger drag on the layer as the canvas hands it on (the canvas notes the press point). */
    private static void pan(MapLayer2D view, int fromX, int toX, int y) {
        view.canvas.lastX = fromX;
        view.canvas.lastY = y;
        view.pointerPressed(fromX, y);
        view.pointerDragged(fromX, y);
        view.pointerDragged(toX, y);
        view.pointerReleased(toX, y);
    }

    /** A drag of N screen pixels moves the centre by N map pixels (1/1000 degree each); after zoom in by N/2. */
    @Test
    public void panMovesTheCentreByTheDragOverTheZoom() throws Exception {
        NavBrowser app = start();
        writeMap(app);
        MapAtlas atlas = scan("Testatlas");
        assertTrue(NavBrowser.loadMap(app, atlas, new GeoPoint2(47.3, 11.2, 0f), false));
        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(app);

        // Dragging from x 200 to 160 is 40 screen pixels to the left, so the centre moves 40 map
        // pixels east: 40 × 0.001 = 0.040 degree, within 1.5 pixels.
        double lon = view.getCenter().getLongitude();
        pan(view, 200, 160, 400);
        assertEquals(lon + 0.040, view.getCenter().getLongitude(), 0.0015);

        view.repaint(); // zoom in: one map pixel on two screen pixels
        assertEquals(2, view.getMode());
        // With two screen pixels to a map pixel, the same 40-pixel drag moves the centre 20 map
        // pixels, that is 0.020 degree.
        lon = view.getCenter().getLongitude();
        pan(view, 200, 160, 400);
        assertEquals(lon + 0.020, view.getCenter().getLongitude(), 0.0015);
    }

    /** "Karte löschen" in the map list removes the folder of the map and the map from the list. */
    @Test
    public void deleteMapRemovesItsFolder() throws Exception {
        NavBrowser app = start();
        File folder = writeMap(app);
        MapAtlas atlas = scan("Testatlas");
        NavBrowser.openMapManagementFor(app, false, true);
        // Waits at most 150 rounds for the management dialog to become current; if another
        // displayable is current after that, the cast below fails.
        for (int i = 0; i < 150 && !(GuiMaster.getDisplay().getCurrent() instanceof fendelor.map.MapManagementDialog); i++) {
            run(app, 1);
        }
        fendelor.map.MapManagementDialog list = (fendelor.map.MapManagementDialog) GuiMaster.getDisplay().getCurrent();

        // After the task runs, both the folder on disk and a fresh scan are checked, so the map
        // must be gone from the file system and from the list.
        new DeleteMapTask(list, atlas).execute();
        assertFalse(folder.exists());
        for (ItemRenderer r : MapAtlas.load(7, new StringBuffer())) {
            assertFalse("Testatlas".equals(r.getName()));
        }
    }
}
