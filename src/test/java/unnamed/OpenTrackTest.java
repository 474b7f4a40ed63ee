package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.TrackRecordingTest;
import fendelor.gui.LayerCanvas;
import fendelor.gui.MyGetValueDialog;

/** The track menu on the test map: Track öffnen shows a track with its elevation profile, Track fortsetzen records into one, Track zeichnen draws one. */
@RunWith(MidpRunner.class)
public class OpenTrackTest {
    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    /** The started app with the test map (MapViewTest.writeMap) open at 47.3 N 11.2 E. */
    public static NavBrowser startWithMap() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapViewTest.writeMap(app);
        // loadMap returning false stops the test here, before any later step depends on the map.
        assertTrue(NavBrowser.loadMap(app, MapViewTest.scan("Testatlas"), new GeoPoint2(47.3, 11.2, 0f), false));
        AppStart.run(app, 20);
        // StartupWaiter clears the info line 1.5 s after the first tiles are in, with any text shown meanwhile
        AppStart.await(app, () -> NavBrowser.getMapScreen(app).loadingThread == null);
        MapLayer.setTrackClosed(true); // the static track buttons outlive the last test's app; no track is open here
        return app;
    }

    /** The track menu row, then the file in its chooser with "Auswahl". */
    private static void choose(NavBrowser app, String row, String file) throws Exception {
        NavBrowser.getMapScreen(app).onAction(row);
        AppStart.run(app, 20);
        FileDialogList chooser = (FileDialogList) GuiMaster.getDisplay().getCurrent();
        for (int i = 0; i < chooser.size(); i++) {
            // If several entries match, the last one stays selected. If none matches, the
            // chooser's selection is left as it was.
            if (((FileEntry) chooser.getItemData(i)).url.endsWith(file)) chooser.setSelectedIndex(i, true);
        }
        List.e(chooser).commandAction(List.j(chooser), chooser);
        AppStart.run(app, 30);
    }

    /** A .trk in the tracks folder: count points northwards from lat at 11.2 E, step degrees apart; its path. */
    private static String writeTrack(String file, double lat, double step, int count) throws Exception {
        String path = TrackManagementDialog.getTracksDir() + file;
        Track written = new Track(false, path);
        // The points are step degrees apart; for example, 47.30 with step 0.01 and count 5 gives
        // 47.30 to 47.34.
        for (int k = 0; k < count; k++) written.addPoint(new GeoPoint2(lat + k * step, 11.2, 700f), null, false);
        // The tracks folder is given as a URI string, hence the File made from a URI.
        try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(path)))) {
            written.writeTo(out, 515);
        }
        return path;
    }

    private static MapLayer2D view(NavBrowser app) {
        return (MapLayer2D) NavBrowser.getCurrentMapView(app);
    }

    /** A finger drag on the screen; its first move is far from the press, so it is no tap. */
    static void drag(NavBrowser app, int fromX, int fromY, int toX, int toY) throws Exception {
        LayerCanvas canvas = GuiMaster.getInstance().canvas;
        canvas.handlePointerPress(fromX, fromY);
        canvas.b((fromX + toX) / 2, (fromY + toY) / 2); // the map follows from here
        canvas.b(toX, toY);
        canvas.c(toX, toY);
        AppStart.run(app, 5);
        // The pause serves the same purpose as in tap: a following press is not read as a double
        // tap.
        Thread.sleep(300);
    }

    /** The list of MENU (the left menu of the map screen). */
    private static ChoiceList menu(NavBrowser app) {
        return (ChoiceList) NavBrowser.getMapScreen(app).getMenuBar().getLeftMenu().getAttached();
    }

    /** MENU, then its entry. */
    private static void pick(NavBrowser app, String entry) throws Exception {
        MapView2DTest.menu(app, NavBrowser.getMapScreen(app).getMenuBar().getLeftMenu(), entry);
        AppStart.run(app, 20);
    }

    /** TRACK › Track zeichnen with a new name: the track drawn. */
    private static Track startDrawing(NavBrowser app, String track) throws Exception {
        NavBrowser.getMapScreen(app).onAction("Track zeichnen");
        MyGetValueDialog name = (MyGetValueDialog) GuiMaster.getDisplay().getCurrent();
        ((TextField) name.a(0)).setString(track);
        name.commandAction(MyGetValueDialog.okCommand, name);
        AppStart.run(app, 20);
        awaitTrack(app);
        return NavBrowser.getCurrentTrack(app);
    }

    /**
     * Until the track is open (its thread ends with the track menu's Schließe Track) and the view has moved to it
     * (ZoomAnimation, queued on TaskExecutor before), so that move does not undo a later tap's or drag's place.
     */
    private static void awaitTrack(NavBrowser app) throws InterruptedException {
        // The "Schließe Track" entry appears only once opening the track has finished.
        AppStart.await(app, () -> ((ChoiceList) NavBrowser.getMapScreen(app).getMenuBar().getTrackItem().getAttached()).findItem("Schließe Track") != null);
        java.util.concurrent.atomic.AtomicBoolean moved = new java.util.concurrent.atomic.AtomicBoolean();
        // A marker task is queued behind the ZoomAnimation; when it has run, the move to the track
        // is done.
        TaskExecutor.execute(() -> moved.set(true));
        AppStart.await(app, moved::get);
    }

    /** A tap on the screen as the canvas gets it from the finger. */
    static void tap(NavBrowser app, int x, int y) throws Exception {
        LayerCanvas canvas = GuiMaster.getInstance().canvas;
        canvas.handlePointerPress(x, y);
        // Press, move and release all fall on one point, so the canvas takes it as a tap and not a
        // drag.
        canvas.b(x, y);
        canvas.c(x, y);
        AppStart.run(app, 5);
        Thread.sleep(300); // no double tap
    }

    @Test
    public void anOpenedGpxIsDrawnOnTheMapAndItsElevationProfileOpensFromTheScreen() throws Exception {
        NavBrowser app = startWithMap();
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + " <wpt lat=\"47.12\" lon=\"11.21\"><ele>900</ele><name>Gipfel</name></wpt>\n <trk><trkseg>\n";
        // The lowest elevation is 780 and the highest 900; both are checked at the end as the
        // chart's span.
        int[] ele = { 800, 850, 900, 880, 780 };
        for (int k = 0; k < ele.length; k++) {
            gpx += "  <trkpt lat=\"" + (47.10 + k * 0.01) + "\" lon=\"11.2\"><ele>" + ele[k] + "</ele></trkpt>\n";
        }
        gpx += " </trkseg></trk>\n</gpx>\n";
        try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(TrackManagementDialog.getTracksDir() + "runde.gpx")))) {
            out.write(gpx.getBytes(StandardCharsets.UTF_8));
        }

        choose(app, "Track öffnen", "runde.gpx"); // the only map fits: it is taken at once
        Track opened = NavBrowser.getCurrentTrack(app);
        assertEquals(5, opened.getPointCount());
        assertNotSame(opened, NavBrowser.getReplayTrack(app)); // shown, not recorded into
        // The opened track becomes the view's guidance route.
        assertSame(opened, view(app).guidance.getRoute());
        assertTrue("the route is drawn", view(app).guidance.isDone());

        ChoiceList menu = (ChoiceList) NavBrowser.getMapScreen(app).getMenuBar().getTrackItem().getAttached();
        // The item's userData holds the callback and its argument; calling it directly stands in
        // for picking "Track Info" from the menu.
        Object[] info = (Object[]) menu.findItem("Track Info").userData;
        ((Callback) info[0]).onAction(info[1]);
        AppStart.run(app, 10);
        LayerCanvas canvas = GuiMaster.getInstance().canvas;
        TrackStatisticLayer statistics = (TrackStatisticLayer) canvas.topLayer();
        // profileGraph is private and is read by name, so renaming the field breaks this test only
        // at run time.
        java.lang.reflect.Field field = TrackStatisticLayer.class.getDeclaredField("profileGraph");
        field.setAccessible(true);
        Widget graph = (Widget) field.get(statistics);
        tap(app, graph.x + graph.width / 2, graph.y + graph.height / 2);
        assertTrue(canvas.topLayer() instanceof ElevationScreen);
        assertEquals(780, opened.minPoint.getAltitude(), 0.5); // the span of the chart
        assertEquals(900, opened.maxPoint.getAltitude(), 0.5);
    }

    /** Track Info of a track 100 m long: its elevation profile draws the line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theElevationProfileOfAShortTrackIsDrawn() throws Exception {
        NavBrowser app = startWithMap();
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n <trk><trkseg>\n";
        for (int k = 0; k < 4; k++) {
            // The points are 0.0003 degree apart: three gaps make 0.0009 degree of latitude, about
            // 100 m. Elevations are 700, 720, 740 and 760.
            gpx += "  <trkpt lat=\"" + (47.30 + k * 0.0003) + "\" lon=\"11.2\"><ele>" + (700 + 20 * k) + "</ele></trkpt>\n";
        }
        gpx += " </trkseg></trk>\n</gpx>\n";
        try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(TrackManagementDialog.getTracksDir() + "steil.gpx")))) {
            out.write(gpx.getBytes(StandardCharsets.UTF_8));
        }
        choose(app, "Track öffnen", "steil.gpx");
        awaitTrack(app);
        ChoiceList menu = (ChoiceList) NavBrowser.getMapScreen(app).getMenuBar().getTrackItem().getAttached();
        Object[] info = (Object[]) menu.findItem("Track Info").userData;
        ((Callback) info[0]).onAction(info[1]);
        AppStart.run(app, 10);
        LayerCanvas canvas = GuiMaster.getInstance().canvas;
        java.lang.reflect.Field field = TrackStatisticLayer.class.getDeclaredField("profileGraph");
        field.setAccessible(true);
        Widget graph = (Widget) field.get(canvas.topLayer());
        // The whole canvas is painted into an offscreen bitmap so the chart's pixels can be
        // counted.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(b));
        int line = 0;
        // Only pixels inside the graph's rectangle are counted.
        for (int x = graph.x; x < graph.x + graph.width; x++) {
            for (int y = graph.y; y < graph.y + graph.height; y++) {
                if (MapView2DTest.blue(b.getPixel(x, y))) line++;
            }
        }
        assertTrue("blue pixels: " + line, line > graph.width); // a line 3 px wide across the chart
    }

    /** Track öffnen of a .gpx with a waypoint at its first point: the view moves there and shows the waypoint's symbol and name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWaypointOfAnOpenedGpxIsShown() throws Exception {
        NavBrowser app = startWithMap();
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + " <wpt lat=\"47.25\" lon=\"11.25\"><name>Huette</name></wpt>\n <trk><trkseg>\n"
                + "  <trkpt lat=\"47.25\" lon=\"11.25\"></trkpt>\n  <trkpt lat=\"47.26\" lon=\"11.25\"></trkpt>\n </trkseg></trk>\n</gpx>\n";
        try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(TrackManagementDialog.getTracksDir() + "gipfel.gpx")))) {
            out.write(gpx.getBytes(StandardCharsets.UTF_8));
        }
        choose(app, "Track öffnen", "gipfel.gpx");
        awaitTrack(app);
        // The POI list is loaded in the background: draw until the waypoint's info line is set.
        AppStart.await(app, () -> MapView2DTest.surface(app, view(app)) != null && NavBrowser.getMapScreen(app).getLabels(1) != null);
        NmsMessageTest.assertShown(app, "Huette");
    }

    /** Schließe Track, then Track öffnen of another track with as many points: the map draws the new one (its line north of the centre), not the old (100 px north). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecondTrackWithTheSameCountIsDrawn() throws Exception {
        NavBrowser app = startWithMap();
        // Both tracks have five points and differ only in place: fuenf runs from 47.30 to 47.34,
        // gipfel from 47.20 to 47.24.
        writeTrack("fuenf.trk", 47.30, 0.01, 5);
        writeTrack("gipfel.trk", 47.20, 0.01, 5);
        choose(app, "Track öffnen", "fuenf.trk");
        awaitTrack(app);
        // One paint with fuenf, so the later paint comes after a track has already been drawn.
        MapView2DTest.surface(app, view(app)); // fuenf drawn
        NavBrowser.getMapScreen(app).onAction("Schließe Track");
        AppStart.run(app, 10);
        choose(app, "Track öffnen", "gipfel.trk");
        awaitTrack(app);
        AppStart.run(app, 10);
        android.graphics.Bitmap b = MapView2DTest.surface(app, view(app));
        assertFalse("the new track 30 px north", MapView2DTest.blue(b.getPixel(b.getWidth() / 2, b.getHeight() / 2 - 30)));
        assertTrue("no old track 120 px north", MapView2DTest.blue(b.getPixel(b.getWidth() / 2, b.getHeight() / 2 - 120)));
    }

    /** The test map cut into 256x128 tiles (not square, so the view is not turned), opened 50 px from its left edge: an opened track running north at that longitude is drawn at the centre column. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTrackNearTheLeftEdgeOfAMapWithFlatTilesIsDrawnAtItsPlace() throws Exception {
        NavBrowser app = AppStart.start().get();
        File dir = new File(MapViewTest.writeMap(app), "Testkarte");
        java.nio.file.Path mf = new File(dir, "map.mf").toPath();
        // Two rows of 256 px become four rows of 128 px, giving the same 512 px height. ISO-8859-1
        // keeps every byte of the file unchanged through the round trip.
        java.nio.file.Files.write(mf, new String(java.nio.file.Files.readAllBytes(mf), "ISO-8859-1")
                .replace("TiledRows=2", "TiledRows=4").replace("TiledHeight=256", "TiledHeight=128").getBytes("ISO-8859-1"));
        android.graphics.Bitmap tile = android.graphics.Bitmap.createBitmap(256, 128, android.graphics.Bitmap.Config.ARGB_8888);
        tile.eraseColor(0xff336699);
        // 2 columns by 4 rows of tiles, named t<column>_<row>.jpg, each in a flat colour.
        for (int c = 0; c < 2; c++) {
            for (int r = 0; r < 4; r++) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "tiles/t" + c + "_" + r + ".jpg"))) {
                    tile.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        assertTrue(NavBrowser.loadMap(app, MapViewTest.scan("Testatlas"), new GeoPoint2(47.3, 11.05, 0f), false));
        AppStart.run(app, 20);
        // As in startWithMap, the static track buttons are reset, because no track is open here.
        MapLayer.setTrackClosed(true);
        String path = TrackManagementDialog.getTracksDir() + "rand.trk";
        Track written = new Track(false, path);
        // The track runs north at 11.05 E, from 47.26 to 47.34, crossing the centre latitude
        // 47.30.
        for (int k = 0; k < 5; k++) written.addPoint(new GeoPoint2(47.26 + k * 0.02, 11.05, 700f), null, false);
        try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(path)))) {
            written.writeTo(out, 515);
        }
        choose(app, "Track öffnen", "rand.trk");
        awaitTrack(app);
        AppStart.run(app, 10);
        android.graphics.Bitmap b = MapView2DTest.surface(app, view(app));
        assertFalse("the track 60 px north of the centre", MapView2DTest.blue(b.getPixel(b.getWidth() / 2, b.getHeight() / 2 - 60)));
    }

    /** A track 1.6 px long at the map's scale (1/1000 degree a pixel): no line runs from it at the centre to the top-left corner, in the first paint or a later one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortTrackDrawsNoLineToTheCorner() throws Exception {
        NavBrowser app = startWithMap();
        // Five points 0.0004 degree apart span 0.0016 degree, which is 1.6 px at 1/1000 degree a
        // pixel.
        writeTrack("kurz.trk", 47.30, 0.0004, 5);
        choose(app, "Track öffnen", "kurz.trk");
        awaitTrack(app);
        // Painted twice, because a later paint is checked as well as the first.
        for (int paint = 0; paint < 2; paint++) {
            android.graphics.Bitmap b = MapView2DTest.surface(app, view(app));
            // Seven pixels around a quarter of the width and height, the midpoint between the
            // centre and the top-left corner.
            for (int d = -3; d <= 3; d++) { // halfway along that line
                assertTrue(MapView2DTest.blue(b.getPixel(b.getWidth() / 4 + d, b.getHeight() / 4)));
            }
        }
    }

    @Test
    public void aContinuedTrackTakesTheWalkedFixes() throws Exception {
        NavBrowser app = startWithMap();
        // Three points 0.00035 degree apart: 47.100, 47.10035 and 47.1007.
        String path = writeTrack("tour.trk", 47.100, 0.00035, 3);

        choose(app, "Track fortsetzen", "tour.trk");
        Track continued = NavBrowser.getReplayTrack(app);
        assertEquals(path, continued.getName());
        assertNull(NavBrowser.getCurrentTrack(app)); // recorded into, not shown as the route
        TrackRecordingTest.startGps(app);
        // The fixes go on in the same 0.00035 steps after the file's last point, 47.1007.
        double[][] fixes = { { 47.10105, 11.2 }, { 47.10140, 11.2 }, { 47.10175, 11.2 } };
        TrackRecordingTest.walk(app, fixes);
        for (int k = 0; k < fixes.length; k++) { // after the three points of the file
            // Indexes 3 to 5 come after the file's points 0 to 2.
            assertEquals(fixes[k][0], continued.getPoint(3 + k).getLatitude(), 1e-5);
        }
    }

    @Test
    public void aTrackIsDrawnByTaps() throws Exception {
        NavBrowser app = startWithMap();
        // An existing Skizze.trk makes the name taken, so the overwrite question is asked.
        new File(new java.net.URI(TrackManagementDialog.getTracksDir() + "Skizze.trk")).createNewFile();

        MapView2DTest.menu(app, NavBrowser.getMapScreen(app).getMenuBar().getTrackItem(), "Track zeichnen");
        MyGetValueDialog name = (MyGetValueDialog) GuiMaster.getDisplay().getCurrent();
        ((TextField) name.a(0)).setString("Skizze");
        name.commandAction(MyGetValueDialog.okCommand, name);
        AppStart.run(app, 5);
        Alert ask = (Alert) MIDlet.b; // the name is taken
        assertEquals("Track \"Skizze\" bereits vorhanden!\n\n\u00dcberschreiben?", ask.getString());
        // "Yes" overwrites the existing file and starts the drawing.
        Alert.c(ask).commandAction(Dialogs.btnYes, ask);
        AppStart.run(app, 20);
        awaitTrack(app);

        Track drawn = NavBrowser.getCurrentTrack(app);
        assertTrue(drawn.getName(), drawn.getName().endsWith("Skizze.trk"));
        int x = view(app).getWidth() / 2, y = view(app).getHeight() / 2;
        tap(app, x, y); // the first point at the cross-hair
        drag(app, x, y, x - 40, y); // the map moves 20 pixels east under the cross-hair
        tap(app, x, y);
        drag(app, x, y, x, y + 40); // and 20 north
        tap(app, x, y);
        // 20 map pixels are 0.02 degree: 11.20 to 11.22 east, then 47.30 to 47.32 north.
        double[][] points = { { 47.30, 11.20 }, { 47.30, 11.22 }, { 47.32, 11.22 } }; // 1/1000 degree a pixel
        assertEquals(points.length, drawn.getPointCount());
        for (int k = 0; k < points.length; k++) {
            // A tolerance of 0.002 degree is 2 pixels.
            assertEquals(points[k][0], drawn.getPoint(k).getLatitude(), 0.002);
            assertEquals(points[k][1], drawn.getPoint(k).getLongitude(), 0.002);
        }

        ChoiceList menu = (ChoiceList) NavBrowser.getMapScreen(app).getMenuBar().getTrackItem().getAttached();
        assertNotNull(menu.findItem("Schließe Track")); // the drawing can be closed
        pick(app, "Speichern"); // written as Skizze#<length>.trk
        // "Exit" in MENU again shows that drawing mode has ended and the normal menu is back.
        assertNotNull(menu(app).findItem("Exit"));
        NavBrowser.getMapScreen(app).onAction("Schließe Track");
        // Saving renames the track to Skizze#<length>.trk.
        assertTrue(drawn.getName(), drawn.getName().contains("/Skizze#"));
        // The substring keeps the leading '/', so only the whole file name matches in the chooser.
        choose(app, "Track öffnen", drawn.getName().substring(drawn.getName().lastIndexOf('/')));
        Track opened = NavBrowser.getCurrentTrack(app);
        assertEquals(points.length, opened.getPointCount());
        for (int k = 0; k < points.length; k++) {
            assertEquals(points[k][0], opened.getPoint(k).getLatitude(), 0.002);
        }
    }

    @Test
    public void editTrackDeletesAPointOfTheOpenedTrackAndSpeichernWritesIt() throws Exception {
        NavBrowser app = startWithMap();
        writeTrack("fuenf.trk", 47.30, 0.01, 5);
        choose(app, "Track öffnen", "fuenf.trk");
        awaitTrack(app);
        Track opened = NavBrowser.getCurrentTrack(app);

        NavBrowser.getMapScreen(app).onAction("Edit Track"); // no name is asked: the open track is edited
        AppStart.run(app, 10);
        assertSame(opened, NavBrowser.getCurrentTrack(app));
        // After the move to the track, its first point at 47.30 lies under the centre.
        tap(app, view(app).getWidth() / 2, view(app).getHeight() / 2); // on the first point: it is deleted
        assertEquals(4, opened.getPointCount());
        pick(app, "Speichern");
        // The track is read back from the file, independently of the opened object.
        Track read = new Track(false, opened.getName(), false);
        assertEquals(4, read.getPointCount());
        assertEquals(47.31, read.getPoint(0).getLatitude(), 1e-5);
    }

    /** Speichern of a drawing with no point fails: its alert is shown and the map goes on. */
    @Test
    public void speichernOfAnEmptyDrawingShowsItsFailure() throws Exception {
        NavBrowser app = startWithMap();
        startDrawing(app, "Leer");
        org.robolectric.Shadows.shadowOf(app).setCurrentFocus(app.getWindow().getCurrentFocus()); // Robolectric's activity keeps its own focus field
        pick(app, "Speichern");
        Alert failure = (Alert) MIDlet.b;
        assertEquals("Fehler", failure.getTitle());
        // The alert names the file that could not be written.
        assertTrue(failure.getString(), failure.getString().contains("Leer.trk"));
        Alert.c(failure).commandAction(new Segment("Zurück", 8, 1), failure);
        AppStart.run(app, 5);
        assertSame(GuiMaster.getInstance().canvas, GuiMaster.getDisplay().getCurrent()); // back on the map, the drawing ended
        assertNotNull(menu(app).findItem("Exit"));
    }

    @Test
    public void zurueckLeavesTheDrawingWithoutWritingIt() throws Exception {
        NavBrowser app = startWithMap();
        Track drawn = startDrawing(app, "Entwurf");
        int x = view(app).getWidth() / 2, y = view(app).getHeight() / 2;
        tap(app, x, y);
        assertEquals(1, drawn.getPointCount());

        pick(app, "Zurück");
        assertNotNull(menu(app).findItem("Exit"));
        // After "Zurück", a tap adds no point.
        tap(app, x, y); // no longer drawn
        assertEquals(1, drawn.getPointCount());
        assertFalse(new File(new java.net.URI(drawn.getName())).exists());
    }

    /** With the GPS connected the map follows the fix; a drag ends that and pans the map, then Track zeichnen's taps set points. */
    @Test
    public void aDragEndsFollowingTheGpsAndATrackIsDrawnAfterIt() throws Exception {
        NavBrowser app = startWithMap();
        org.robolectric.Shadows.shadowOf(app).setCurrentFocus(app.getWindow().getCurrentFocus()); // Robolectric's activity keeps its own focus field
        TrackRecordingTest.startGps(app);
        TrackRecordingTest.walk(app, new double[][] { { 47.30, 11.20 } });
        assertTrue(view(app).isTracking());
        int x = view(app).getWidth() / 2, y = view(app).getHeight() / 2;
        // An 80 px drag moves the map 40 pixels, which is 0.04 degree: 11.20 to 11.24.
        drag(app, x, y, x - 80, y);
        assertFalse(view(app).isTracking());
        assertEquals(11.24, view(app).getCenter().getLongitude(), 0.002); // 40 pixels east
        Track drawn = startDrawing(app, "Nachher");
        tap(app, x, y); // the first press after following ended goes to pointerPressed's tapPending branch (updateState sets it), as after a long drag without GPS
        tap(app, x, y);
        drag(app, x, y, x, y + 40);
        tap(app, x, y);
        // Three taps give two points, because the first tap after following ends sets no point.
        assertEquals(2, drawn.getPointCount());
        assertEquals(11.24, drawn.getPoint(0).getLongitude(), 0.002);
    }

    /** With the view at the map's top-left corner (the anchor 0,0) the map view gives no location: a drawn point is the one under the cross-hair. */
    @Test
    public void aTrackIsDrawnWithTheViewAtTheCornerOfTheMap() throws Exception {
        NavBrowser app = startWithMap();
        Track drawn = startDrawing(app, "Ecke");
        int x = view(app).getWidth() / 2, y = view(app).getHeight() / 2;
        // The worked numbers: 11.20 - 0.04 = 11.16 and 47.30 + 0.005 = 47.305.
        drag(app, x, y, x + 80, y + 10); // from 47.30 N 11.20 E 40 pixels west, 5 north: to the corner
        assertEquals(0, MapLayer2.anchorX);
        assertEquals(0, MapLayer2.anchorY);
        tap(app, x, y);
        // A 40 px drag moves the view 20 pixels east, to 11.18.
        drag(app, x, y, x - 40, y);
        tap(app, x, y);
        double[][] points = { { 47.305, 11.16 }, { 47.305, 11.18 } };
        assertEquals(points.length, drawn.getPointCount());
        for (int k = 0; k < points.length; k++) {
            assertEquals(points[k][0], drawn.getPoint(k).getLatitude(), 0.002);
            assertEquals(points[k][1], drawn.getPoint(k).getLongitude(), 0.002);
        }
    }
}
