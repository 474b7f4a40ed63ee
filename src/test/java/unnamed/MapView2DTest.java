package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;

/** The 2D map view, from the started program: its drawing, tile placement, pinch, heading up, 2.5D, menu bar keys, trial levels. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapView2DTest {
    /**
     * Each test starts the program itself, so it is stopped after every test to let the next start
     * fresh.
     */
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    /** A key press and release on the map screen's canvas. */
    static void key(int code) {
        fendelor.gui.LayerCanvas c = GuiMaster.getInstance().canvas;
        // Down and up both go to the canvas, so handlers that act on the release also run.
        c.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        c.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The test map with tile (1,0) red, opened at 47.3 N 11.27 E (map pixel 270,212: tile 1,0) as Karten's "Auswahl" opens it. */
    static MapLayer2D open(NavBrowser app) throws Exception {
        // Map pixel x = (11.27 - 11.0) * 1000 = 270 and y = (47.512 - 47.3) * 1000 = 212, which
        // lies on tile (1,0) covering pixels 256-511 by 0-255.
        return open(app, new GeoPoint2(47.3, 11.27, 0f));
    }

    /** The test map with tile (1,0) red and a green square at its pixels 100-149 (map pixels 356-405, 100-149), opened at the point. */
    static MapLayer2D open(NavBrowser app, GeoPoint2 at) throws Exception {
        // writeMap rewrites all four tiles blue, so only t1_0 is replaced below.
        File dir = new File(MapViewTest.writeMap(app), "Testkarte/tiles");
        Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffcc0000);
        Canvas square = new Canvas(red);
        // The clip's right and bottom bounds are exclusive, so the square covers tile pixels
        // 100-149 on both axes.
        square.clipRect(100, 100, 150, 150);
        square.drawColor(0xff00cc00);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "t1_0.jpg"))) {
            // The file is JPEG like the other tiles, so the colour checks below use loose
            // thresholds and sample a few pixels away from edges.
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(NavBrowser.loadMap(app, MapViewTest.scan("Testatlas"), at, false));
        AppStart.run(app, 20);
        return (MapLayer2D) NavBrowser.getCurrentMapView(app);
    }

    /** The map's surface as it lies in the window: it must be in the window's view tree; drawn at its size. */
    static Bitmap surface(NavBrowser app, MapLayer2D view) {
        View p = (View) view.getPainter();
        // The painter must be attached to the activity's window, not merely exist on its own.
        assertSame(app.getWindow().getDecorView(), p.getRootView());
        Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
        p.draw(new Canvas(b));
        return b;
    }

    /**
     * The loose bounds allow for JPEG noise: red tile 0xcc0000 has red 204 and blue 0; blue tile
     * 0x336699 has red 51 and blue 153.
     */
    static boolean red(int c) {
        return Color.red(c) > 150 && Color.blue(c) < 80;
    }

    static boolean blue(int c) {
        return Color.blue(c) > 120 && Color.red(c) < 100;
    }

    /**
     * The green square 0x00cc00 has green 204 and red 0, so it passes here and fails red().
     */
    static boolean green(int c) {
        return Color.green(c) > 150 && Color.red(c) < 80;
    }

    /** MENU › Karten, a tap on the atlas's row ("Auswahl"): the view once it shows that atlas. */
    static MapLayer2D fromKarten(NavBrowser app, String name) throws Exception {
        fendelor.map.MapManagementDialog list = MapManagementTest.openList(app, "Karten laden", name);
        javax.microedition.lcdui.List.a(list, list.indexOfItem(name));
        list.commandAction(javax.microedition.lcdui.List.j(list), list); // a tap on the row: "Auswahl"
        // Waits until the view shows the named atlas, since the pick is handled later by the
        // program.
        AppStart.await(app, () -> NavBrowser.getCurrentMapView(app).getTarget() != null
                && name.equals(NavBrowser.getCurrentMapView(app).getTarget().getName()));
        AppStart.run(app, 20);
        return (MapLayer2D) NavBrowser.getCurrentMapView(app);
    }

    @Test
    public void mapOpenedShowsItsTilesInTheWindow() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapViewTest.writeMap(app);
        MapLayer2D view = fromKarten(app, "Testatlas");
        Bitmap b = surface(app, view);
        // Pixel 10 at mid height falls on a blue tile, so tiles were drawn rather than an empty
        // surface.
        assertTrue(blue(b.getPixel(10, b.getHeight() / 2)));
    }

    /** A second atlas (the test map moved 5 degrees east) opened from Karten after the first also shows its tiles. */
    @Test
    public void secondMapFromKartenShowsItsTiles() throws Exception {
        NavBrowser app = AppStart.start().get();
        File maps = MapViewTest.writeMap(app).getParentFile(), wien = new File(maps, "Wien");
        // Both renames must succeed, or the later writeMap would only rewrite the old folders.
        assertTrue(new File(maps, "Testatlas").renameTo(wien) && new File(wien, "Testkarte").renameTo(new File(wien, "Wienkarte")));
        java.nio.file.Files.write(new File(wien, "atlas.mf").toPath(), "mapType0=1:1000\nmapName0=Wienkarte\n".getBytes("ISO-8859-1"));
        java.nio.file.Path mf = new File(wien, "Wienkarte/map.mf").toPath();
        // Every "Lon=11." becomes "Lon=16.", moving all reference points 5 degrees east while
        // keeping their fractions.
        java.nio.file.Files.write(mf, new String(java.nio.file.Files.readAllBytes(mf), "ISO-8859-1").replace("Lon=11.", "Lon=16.").getBytes("ISO-8859-1"));
        // Recreates Testatlas so two atlases are scanned, and the first can be opened before Wien.
        MapViewTest.writeMap(app);
        fromKarten(app, "Testatlas");
        MapLayer2D view = fromKarten(app, "Wien");
        Bitmap b = surface(app, view);
        assertTrue(blue(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }

    /** The centre (position marker, compass centre) at map pixel x 270 lies on tile (1,0), 14 px right of its edge. */
    @Test
    public void centreLiesOnItsTile() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapLayer2D view = open(app);
        // The tolerance 0.002 is two map pixels.
        assertEquals(11.27, view.getCenter().getLongitude(), 0.002);
        Bitmap b = surface(app, view);
        assertTrue(red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        // Twenty screen pixels left of the centre is map pixel 250, on blue tile (0,0).
        assertTrue(blue(b.getPixel(b.getWidth() / 2 - 20, b.getHeight() / 2)));
    }

    /** Centred on map pixel 480,250, tile (1,0) is cut by the top and left edge: it shows its lower right part, its square where the map puts map pixels 356-405, 100-149. */
    @Test
    public void tileCutByTheTopAndLeftEdgeShowsItsInnerPart() throws Exception {
        NavBrowser app = AppStart.start().get();
        // Longitude 11.48 gives map x 480, and latitude 47.262 gives y 512 - 262 = 250.
        MapLayer2D view = open(app, new GeoPoint2(47.262, 11.48, 0f));
        Bitmap b = surface(app, view);
        int x = b.getWidth() / 2 - 480, y = b.getHeight() / 2 - 250; // map pixel 0,0 on the surface
        // Map pixel 360,104 lies in the square; 352,104 lies left of it and 360,96 above it, both
        // on red tile pixels 96.
        assertTrue(green(b.getPixel(x + 360, y + 104)));
        assertTrue(red(b.getPixel(x + 352, y + 104)));
        assertTrue(red(b.getPixel(x + 360, y + 96)));
    }

    /** Opened 50 px from the map's left edge (less than the scale bar's width): the bar measures straight up from the centre, 0.001 degrees of latitude per pixel. */
    @Test
    public void scaleNearTheLeftEdgeMeasuresUpTheColumn() throws Exception {
        NavBrowser app = AppStart.start().get();
        // Longitude 11.05 is map pixel x 50.
        open(app, new GeoPoint2(47.3, 11.05, 0f));
        // One degree of latitude is about 111195 m, so 0.001 degree per pixel gives about 111.2 m.
        assertEquals(111195 / 1000.0, MapLayer2.scale, 1.0);
    }

    /** Two fingers spread from 100 to 200 px apart: the map zooms in. */
    @Test
    public void pinchZooms() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapLayer2D view = open(app);
        int mode = view.getMode();
        fendelor.gui.LayerCanvas c = GuiMaster.getInstance().canvas;
        // The x pairs run from 110/210 (100 apart) through 100/220 … 60/260 (200 apart), all
        // centred on x 160 at row 200.
        c.a(110, 200, 210, 200);
        AppStart.run(app, 5);
        for (int d = 60; d <= 100; d += 10) {
            c.c(160 - d, 200, 160 + d, 200);
            AppStart.run(app, 2);
        }
        c.b(60, 200, 260, 200);
        AppStart.run(app, 60);
        assertTrue(view.getMode() > mode);
    }

    /** A quick tap in the middle of the map leaves level and scale; a press held 0.75 s zooms one step. */
    @Test
    public void onlyAHeldPressZooms() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapLayer2D view = open(app);
        int x = view.getWidth() / 2, y = view.getHeight() / 2, zoom = view.getZoom(), mode = view.getMode();
        OpenTrackTest.tap(app, x, y);
        // One second is longer than the 0.75 s hold, so a tap that then waited must still not
        // zoom.
        Thread.sleep(1000);
        AppStart.run(app, 10);
        assertEquals(zoom, view.getZoom());
        assertEquals(mode, view.getMode());
        fendelor.gui.LayerCanvas c = GuiMaster.getInstance().canvas;
        c.handlePointerPress(x, y);
        Thread.sleep(1000);
        c.c(x, y);
        AppStart.run(app, 10);
        // A held press doubles the mode: one map pixel on twice as many screen pixels.
        assertEquals(2 * mode, view.getMode());
    }

    /** The test map as an atlas of three levels (0 and 1 free, 2 needs the trial or a licence). */
    static MapAtlas threeLevels(NavBrowser app) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(MapViewTest.writeMap(app), "atlas.mf"))) {
            // Three levels all point at the same Testkarte, so level 2 shows the same tiles.
            out.write("mapType0=1:4000\nmapName0=Testkarte\nmapType1=1:2000\nmapName1=Testkarte\nmapType2=1:1000\nmapName2=Testkarte\n".getBytes("ISO-8859-1"));
        }
        return MapViewTest.scan("Testatlas");
    }

    /** After the trial, neither the restored level nor opening without a position shows level 2. */
    @Test
    public void lockedLevelIsNotShownAfterTheTrial() throws Exception {
        ActivityController<NavBrowser> first = AppStart.start();
        MapAtlas atlas = threeLevels(first.get());
        // The level is chosen before loading, so the first start opens level 2 while the trial
        // still runs.
        atlas.setCurrentIndex(2);
        assertTrue(NavBrowser.loadMap(first.get(), atlas, new GeoPoint2(47.3, 11.2, 0f), false));
        assertEquals(2, NavBrowser.getCurrentMapView(first.get()).getZoom());
        Settings2.getInstance().set("PTIME", "p1200000"); // the 20 trial minutes are used up
        // Exiting saves the state that the next start restores.
        AppStart.exit(first);

        NavBrowser app = AppStart.start().get();
        assertEquals("Testatlas", NavBrowser.getCurrentMapView(app).getTarget().getName());
        assertTrue(NavBrowser.getCurrentMapView(app).getZoom() < 2);
        // With a null position the map opens without a given point; the trial has ended, so it
        // must still not choose level 2.
        assertTrue(NavBrowser.loadMap(app, MapViewTest.scan("Testatlas"), null, false));
        AppStart.run(app, 10);
        assertTrue(NavBrowser.getCurrentMapView(app).getZoom() < 2);
    }

    /** The user's pick from the menu: taps on the MENU button, on the bar's item (unless MENU) and on the entry of its list. */
    static void menu(NavBrowser app, MenuItem5 item, String entry) throws Exception {
        MapLayer screen = NavBrowser.getMapScreen(app);
        OpenTrackTest.tap(app, screen.overlay.buttonX + 2, screen.overlay.buttonY + 2);
        // The MENU item's list opens with the MENU tap, so its bar item is not tapped again.
        if (item != screen.getMenuBar().getLeftMenu()) OpenTrackTest.tap(app, (item.hitArea.x1 + item.hitArea.x2) / 2, (item.hitArea.y1 + item.hitArea.y2) / 2);
        ChoiceList list = (ChoiceList) item.getAttached();
        // Rows are probed one pixel at a time; the first matching y is the row's top, and the tap
        // goes 3 px below it.
        for (int y = list.y; y < list.y + list.height; y++) {
            int i = list.indexAt(y);
            if (i >= 0 && entry.equals(((MenuItem4) list.items.elementAt(i)).getLabel())) {
                OpenTrackTest.tap(app, list.x + list.width / 2, y + 3);
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + list);
    }

    /** MENU › ZOOM › "Zoom(+) 2x" shows the tiles at 512 px about the same centre: red tile (1,0)'s left edge, 14 map px left of the centre, lies 28 px left, its lower edge, 44 px below, 88 px below; "1:1" gives 44 px back. */
    @Test
    public void zoomTwoXMagnifiesAboutTheCentre() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapLayer2D view = open(app);
        MenuItem5 zoom = NavBrowser.getMapScreen(app).getMenuBar().getItem(2);
        menu(app, zoom, "Zoom(+) 2x");
        AppStart.run(app, 10);
        Bitmap b = surface(app, view);
        int x = b.getWidth() / 2, y = b.getHeight() / 2;
        // Tile edge at map x 256 is 14 map px left of 270, so 28 screen px at 2x: -24 is red and
        // -32 is blue.
        assertTrue(red(b.getPixel(x - 24, y)));
        assertTrue(blue(b.getPixel(x - 32, y)));
        // Tile bottom edge at map y 256 is 44 map px below 212, so 88 screen px: +84 is red and
        // +92 is blue; x+40 (20 map px) stays inside the tile.
        assertTrue(red(b.getPixel(x + 40, y + 84)));
        assertTrue(blue(b.getPixel(x + 40, y + 92)));
        menu(app, zoom, "1:1");
        AppStart.run(app, 10);
        b = surface(app, view);
        // Back at 1:1 the bottom edge is 44 px below: +40 is red and +48 is blue.
        assertTrue(red(b.getPixel(x + 40, y + 40)));
        assertTrue(blue(b.getPixel(x + 40, y + 48)));
    }

    /** Walks the menu bar with RIGHT; the ids of the items passed. */
    static String right(MenuBarPane bar, int times) {
        StringBuilder ids = new StringBuilder().append(bar.getCurrentItemId());
        for (int i = 0; i < times; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            ids.append(bar.getCurrentItemId());
        }
        return ids.toString();
    }

    /** Without a map RIGHT skips ZOOM and walks the bar round; with one it reaches ZOOM, whose list DOWN/UP/FIRE work. */
    @Test
    public void keysWalkTheMenuBarAndTheZoomList() throws Exception {
        NavBrowser app = AppStart.start().get();
        MenuBarPane bar = ((MapLayer) GuiMaster.getInstance().canvas.topLayer()).getMenuBar();
        key(KeyEvent.KEYCODE_MENU);
        // Six RIGHTs from 0 skip 2, wrap after 5, and end on item 1.
        assertEquals("0134501", right(bar, 6));

        MapLayer2D view = open(app);
        // The first walk ended on item 1, so one RIGHT now reaches ZOOM.
        assertEquals("12", right(bar, 1));
        ChoiceList zoom = (ChoiceList) bar.getItem(2).getAttached();
        assertEquals("1:1", zoom.getSelectedItem().toString());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The label is padded, so it is trimmed before comparing.
        assertEquals("Zoom(+) 2x", zoom.getSelectedItem().toString().trim());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1:1", zoom.getSelectedItem().toString());
        // DOWN selects "Zoom(+) 2x" again, and CENTER picks it.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        AppStart.run(app, 10);
        assertEquals(2, view.getMode());
    }

    /** The toolbar's 3D icon gives 2.5D here (no ARM VFP): the map is drawn in perspective; a second tap gives the flat map back. */
    @Test
    public void view3dIconDrawsTheMapTilted() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapLayer2D view = open(app);
        Bitmap flat = surface(app, view);
        MapLayer layer = (MapLayer) GuiMaster.getInstance().canvas.topLayer();
        MapLayer.view3dIcon.setFlag(2); // the tap checks the icon, its release runs the toolbar's action
        layer.toolbarPanel.indexOf(MapLayer.view3dIcon);
        AppStart.run(app, 10);
        assertTrue(GuiMaster.keepLightOn);
        assertFalse(flat.sameAs(surface(app, view))); // (Robolectric's Camera leaves out the tilt itself, the scale stays)
        MapLayer.view3dIcon.clearFlag(2);
        layer.toolbarPanel.indexOf(MapLayer.view3dIcon);
        AppStart.run(app, 10);
        assertTrue(flat.sameAs(surface(app, view)));
    }

    /** Fixes of the phone's GPS moving north-east (45 degrees) at 10 m/s from 47.3 N 11.27 E. */
    static void moveNorthEast(NavBrowser app, int count) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long time = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            // At 47.3 N a degree of longitude is about 0.68 of a degree of latitude, so 0.00015
            // east is as far as 0.0001 north and the track runs at 45 degrees.
            l.setLatitude(47.3 + i * 0.0001);
            l.setLongitude(11.27 + i * 0.00015);
            l.setAccuracy(5);
            l.setSpeed(10);
            l.setBearing(45);
            // Fixes are one second apart; the elapsed-realtime value is the same time in
            // nanoseconds.
            l.setTime(time += 1000);
            l.setElapsedRealtimeNanos(time * 1000000L);
            Bundle extras = new Bundle();
            extras.putInt("satellites", 7);
            l.setExtras(extras);
            shadowOf(lm).simulateLocation(l);
            AppStart.run(app, 5);
        }
    }

    /** While the map follows the GPS position (POS), a tap on POS switches heading-up on (Orientation.mode 1): the map turns to the course of the fixes, and the compass ring's N turns with it, once. */
    @Test
    public void posTapWhileFollowingSwitchesHeadingUpOn() throws Exception {
        ActivityController<NavBrowser> first = AppStart.start();
        open(first.get());
        AppStart.exit(first); // the next start restores the map and listens to the GPS
        NavBrowser app = AppStart.start().get();
        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(app);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider the simulated fixes would not reach the app.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).setCurrentFocus(app.getWindow().getCurrentFocus()); // Robolectric's activity keeps its own focus field
        MapLayer layer = (MapLayer) GuiMaster.getInstance().canvas.topLayer();
        layer.toolbarPanel.indexOf(MapLayer.positionIcon); // POS: GPS on, the map follows
        AppStart.run(app, 5);
        shadowOf(lm).simulateGnssStatusStarted();
        shadowOf(lm).simulateGnssStatusFirstFix(1000);
        moveNorthEast(app, 3);
        assertTrue(view.isTracking());
        // Before the second POS tap the map is still north-up.
        assertEquals(0, Orientation.mode);
        int[] north = letter(surface(app, view), 0); // the compass ring's N at the top of the north-up map
        layer.toolbarPanel.indexOf(MapLayer.positionIcon); // POS again: heading up
        moveNorthEast(app, 2);
        assertEquals(1, Orientation.mode);
        assertEquals(45, Orientation.getCourse());
        // Six steps of 300 ms give 1.8 s, more than the 600 ms turn.
        for (int i = 0; i < 6; i++) { // a frame takes the course, the next starts the turn of 600 ms
            Bitmap frame = surface(app, view);
            if (i == 0) assertArrayEquals(north, letter(frame, 0)); // heading up, the map not turned yet: N still at the top
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            AppStart.run(app, 1);
        }
        assertEquals(60, view.rotation); // the course in the map's steps of 30 degrees
        Bitmap b = surface(app, view); // turned left by 60 degrees: 20 px left of the centre now lies on the red tile
        assertTrue(red(b.getPixel(b.getWidth() / 2 - 20, b.getHeight() / 2)));
        int[] turnedBack = letter(b, 60); // the ring turned once, with the map: its N where the map's north is
        int both = 0;
        for (int i = 0; i < north.length; i++) both += north[i] & turnedBack[i];
        // More than two thirds of the north-up letter's white pixels must be white again after
        // turning back 60 degrees.
        assertTrue(both * 3 > 2 * java.util.stream.IntStream.of(north).sum());
    }

    /** The compass ring's top letter in the map's surface turned back by angle degrees: 1 for each white pixel of a 30 px square at the ring's top. */
    static int[] letter(Bitmap b, int angle) {
        // The ring's top lies r px above the centre; the sampled square starts there, 15 px to
        // each side of the centre column.
        int w = b.getWidth(), h = b.getHeight(), r = Math.min(w, h) / 2 - 7; // the ring's radius (ReticlePane.drawCompass)
        Bitmap turned = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(turned);
        // The surface is turned about its centre before sampling, so the ring's N is found where
        // it stood north-up.
        c.rotate(angle, w / 2, h / 2);
        c.drawBitmap(b, 0, 0, null);
        int[] white = new int[30 * 30];
        for (int i = 0; i < white.length; i++) {
            int p = turned.getPixel(w / 2 - 15 + i % 30, h / 2 - r + i / 30);
            // Only near-white pixels count, so map colours under the letter add nothing.
            white[i] = Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200 ? 1 : 0;
        }
        return white;
    }

    /** Two drags in a row (the second's press is the press after a drag) pan the map by both; it stays there as the window draws it and after a switch of the level. */
    @Test
    public void twoDragsPanByBothAndTheMapStays() throws Exception {
        NavBrowser app = AppStart.start().get();
        assertTrue(NavBrowser.loadMap(app, threeLevels(app), new GeoPoint2(47.3, 11.27, 0f), false));
        AppStart.run(app, 20);
        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(app);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        // At two screen pixels per map pixel, 100 px is 50 map px, so the centre moves to 11.27 +
        // 0.05 = 11.32.
        OpenTrackTest.drag(app, x, y, x - 100, y); // 50 map pixels (1/1000 degree each) east
        // Likewise 47.3 - 0.05 = 47.25.
        OpenTrackTest.drag(app, x, y, x, y - 100); // and 50 south
        // Draws once before the level switch, so the pan must survive a redraw as well as the
        // switch.
        surface(app, view);
        menu(app, NavBrowser.getMapScreen(app).getMenuBar().getItem(2), "1:2000"); // ZOOM: the next level
        AppStart.run(app, 20);
        assertEquals(1, view.getZoom());
        assertEquals(47.25, view.getCenter().getLatitude(), 0.002);
        assertEquals(11.32, view.getCenter().getLongitude(), 0.002);
    }
}
