package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.MapManagementDialog;
import stubs.StandInServer;

/** Map management "Karten" from the started program: the list, groups, row commands, licences. */
@RunWith(MidpRunner.class)
public class MapManagementTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() throws Exception {
        AppStart.stop();
        // server stays null in tests that start no server.
        if (server != null) server.stop();
    }

    /** Menu "Karten", then its command (e.g. "Karten laden"): the list once it shows the row titled name. */
    static MapManagementDialog openList(NavBrowser app, String command, String name) throws Exception {
        app.handleItemAction(NavBrowser.mapsItem);
        // Waits up to 200 steps for the dialog to become current.
        for (int i = 0; i < 200 && !(GuiMaster.getDisplay().getCurrent() instanceof MapManagementDialog); i++) {
            AppStart.run(app, 1);
        }
        MapManagementDialog list = (MapManagementDialog) GuiMaster.getDisplay().getCurrent();
        for (Object c : List.d(list)) {
            if (command.equals(c.toString())) list.commandAction((Segment) c, list);
        }
        // Up to 300 steps, because the rows appear only after the command's work, such as a failed
        // online sync, is done. Failure names the current screen.
        for (int i = 0; i < 300; i++) {
            AppStart.run(app, 1);
            ScreenItem s = GuiMaster.getDisplay().getCurrent();
            if (s instanceof MapManagementDialog && ((MapManagementDialog) s).indexOfItem(name) >= 0) {
                return (MapManagementDialog) s;
            }
        }
        throw new AssertionError("no row " + name + " in " + GuiMaster.getDisplay().getCurrent());
    }

    /** The row (group header or map) with that id. */
    static MenuItem2 row(MapManagementDialog list, int id) {
        // Searches the top-level rows and one level of children only; returns null when no id
        // matches.
        for (Object o : ((MenuAdapter) List.l(list)).items) {
            MenuItem2 r = (MenuItem2) o;
            if (r.id == id) return r;
            // Rows without children have null children.
            for (Object c : r.children != null ? r.children : new ArrayList()) {
                if (((MenuItem2) c).id == id) return (MenuItem2) c;
            }
        }
        return null;
    }

    /** Picks the command of that title in the options of the row titled rowTitle. */
    static void pick(MapManagementDialog list, String rowTitle, String command) {
        // indexOfItem gives the id that row() looks up; an unknown title gives -1, and row() then
        // returns null.
        int id = list.indexOfItem(rowTitle);
        List.a(list, id); // the tap on the row selects it by id
        for (Segment c : row(list, id).options) {
            if (command.equals(c.toString())) {
                list.commandAction(c, list);
                return;
            }
        }
        throw new AssertionError("no " + command + " on " + rowTitle);
    }

    @Test
    public void localMapsListWithoutServerAndGoIntoAndOutOfAGroup() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapViewTest.writeMap(app); // no catalogue net/properties2.mf, no server
        MapManagementDialog list = openList(app, "Netz-Karten laden", "Testatlas"); // the online sync fails
        MenuItem2 map = row(list, list.indexOfItem("Testatlas"));
        // The options are put in the message so that a failure shows what the row offers.
        String options = java.util.Arrays.toString(map.options);
        assertTrue(options, options.contains("Karte l\u00f6schen"));

        pick(list, "Testatlas", "Zu Gruppe hinzuf\u00fcgen");
        Form groups = (Form) GuiMaster.getDisplay().getCurrent();
        assertEquals("Kartengruppen", groups.getTitle());
        ((TextField) groups.a(0)).setString("Wandern");
        for (Object c : Form.d(groups)) {
            if ("Hinzuf\u00fcgen".equals(c.toString())) ((unnamed.CommandListener) groups).commandAction((Segment) c, groups);
        }
        AppStart.run(app, 5);
        assertTrue("group shows", list.indexOfItem("Wandern") >= 0);
        // Each group is stored as "group,map;".
        assertEquals("Wandern,Testatlas;", Settings2.getInstance().get("maps_group"));

        pick(list, "Testatlas", "Von Gruppe entfernen");
        AppStart.run(app, 5);
        // Removing the group's only map removes its group row as well.
        assertEquals(-1, list.indexOfItem("Wandern"));
        // There is no assertion: openList itself fails if Testatlas never shows.
        openList(app, "Karten laden", "Testatlas"); // the rescan, no groups left, reads the missing catalogue
    }

    /** "Hinzuf\u00fcgen" in Kartengruppen with no name typed and no group yet to pick: the form stays, no group is stored. */
    @Test
    public void addingToAGroupWithoutANameOrAGroupKeepsTheForm() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapViewTest.writeMap(app);
        MapManagementDialog list = openList(app, "Karten laden", "Testatlas");
        pick(list, "Testatlas", "Zu Gruppe hinzuf\u00fcgen");
        Form groups = (Form) GuiMaster.getDisplay().getCurrent();
        assertEquals("Kartengruppen", groups.getTitle());
        for (Object c : Form.d(groups)) {
            if ("Hinzuf\u00fcgen".equals(c.toString())) ((unnamed.CommandListener) groups).commandAction((Segment) c, groups);
        }
        AppStart.run(app, 5);
        // No name and nothing to pick: the same form stays current and "maps_group" stays empty.
        assertSame(groups, GuiMaster.getDisplay().getCurrent());
        assertEquals("", Settings2.getInstance().get("maps_group"));
    }

    @Test
    public void mapNeedingALicenceAsksForOneAndStaysLocked() throws Exception {
        NavBrowser app = AppStart.start().get();
        File atlas = MapViewTest.writeMap(app);
        // Append mode adds these keys to the map.mf that writeMap wrote.
        try (FileOutputStream out = new FileOutputStream(new File(atlas, "Testkarte/map.mf"), true)) {
            out.write(("FormatVersion=6\nProjection=Linear\nRefSection0=0,0,47.512,11.0;512,0,47.512,11.512;512,512,47.0,11.512\n"
                    + "EncryptionMode=3\nContentId=0a0b0c0d\nRemotekeynr=4\n").getBytes("ISO-8859-1"));
        }
        MapManagementDialog list = openList(app, "Karten laden", "Testatlas");
        List.a(list, list.indexOfItem("Testatlas"));
        list.commandAction(List.j(list), list); // a tap on the row: "Auswahl"
        Alert ask = null;
        for (int i = 0; i < 100 && ask == null; i++) {
            AppStart.run(app, 1);
            if (javax.microedition.midlet.MIDlet.b instanceof Alert) ask = (Alert) javax.microedition.midlet.MIDlet.b; // the dialog shown
        }
        assertNotNull("licence prompt", ask);
        assertTrue(ask.getString(), ask.getString().contains("Lizenz jetzt anfordern?"));
        assertTrue(ask.getString(), ask.getString().contains("(Nr.4)"));
        // The atlas must not have become the view's target while it is locked.
        assertFalse(NavBrowser.getCurrentMapView(app).getTarget() != null
                && "Testatlas".equals(NavBrowser.getCurrentMapView(app).getTarget().getName()));
    }

    static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A found tour, its catalogue without map_name entries: it loads onto the local map that holds it. */
    @Test
    public void foundTourLoadsThoughTheCatalogueNamesNoMaps() throws Exception {
        // The catalogue has a version but no map_name entries.
        write(folder.getRoot(), "net/properties2.mf", "version=3\n");
        File touren = folder.newFolder("touren");
        Track tour = new Track(false, "file://" + touren.getAbsolutePath() + "/harzrunde.trk");
        tour.addPoint(new TrackPoint(new GeoPoint2(47.30, 11.20, 600.0F), null, null, 1000L));
        tour.addPoint(new TrackPoint(new GeoPoint2(47.32, 11.22, 700.0F), null, null, 1600L));
        tour.save(4);
        // The saved file ends up as touren/harzrunde.trk, where the test server serves it once
        // started.
        new File(tour.getName().substring("file://".length())).renameTo(new File(touren, "harzrunde.trk"));
        NavBrowser app = startWithServer();
        MapViewTest.writeMap(app);
        MapViewTest.scan("Testatlas");
        TrackSearch.app = app;
        // Reset so that the catalogue with version=3 is read from the test server.
        MapLoader.reset();
        TrackSearchRequest request = new TrackSearchRequest();
        request.searchMode = 2; // by name
        request.location = "harz";
        request.sendRequest();
        TourLoadTask load = new TourLoadTask(new TourSearchForm(1), request.getTrack(0)); // the tapped result
        load.execute();
        // The start point is compared to 1e-9, so its latitude has to come back essentially
        // unchanged.
        assertEquals(47.30, AppHolder.app.getRouteManager().getActiveTrack().getStartPoint().getLatitude(), 1e-9);
        assertEquals("Testatlas", NavBrowser.getCurrentMapView(app).getTarget().getName());
    }

    /** The stand-in's catalogue: the atlas Alpen (provider OpenStreetMap) with the map Netzkarte, 1024x1024 pixels in 4x4 tiles, at each resolution. */
    static void writeNetAtlas(File root) throws Exception {
        write(root, "net/properties2.mf", "version=7\nmap_name0=Alpen;Alpen\n");
        // Every resolution folder gets the same atlas, so whichever resolution the app asks for
        // finds it.
        for (String res : new String[] {"128x128", "256x256", "512x512"}) {
            write(root, "net/" + res + "/maps/Alpen/atlas.mf", "mapType0=1:1000\nmapName0=Netzkarte\nProvider=OpenStreetMap\n");
            // 1024 px span 1.024° in each direction (11.0 to 12.024 and 47.512 to 46.488), so one
            // pixel is 0.001°. 4x4 tiles of 256 px make up the 1024 px.
            write(root, "net/" + res + "/maps/Alpen/Netzkarte/map.mf", "MapWidth=1024\nMapHeight=1024\n"
                    + "RefPointTopLeftLat=47.512\nRefPointTopLeftLon=11.0\n"
                    + "RefPointTopRightLat=47.512\nRefPointTopRightLon=12.024\n"
                    + "RefPointBottomRightLat=46.488\nRefPointBottomRightLon=12.024\n"
                    + "MapName=Netzkarte\nMapPrefix=t\nMapPath=tiles\n"
                    + "TiledColumns=4\nTiledRows=4\nTiledWidth=256\nTiledHeight=256\nTiledDelimiter=95\n");
            // The tile files are named t<c>_<r>.jpg, with c the column and r the row.
            for (int c = 0; c < 4; c++) {
                for (int r = 0; r < 4; r++) {
                    write(root, "net/" + res + "/maps/Alpen/Netzkarte/tiles/t" + c + "_" + r + ".jpg", "tile " + c + "_" + r);
                }
            }
        }
    }

    /** The app started with the setting server pointing at the stand-in, which serves the folder. */
    private NavBrowser startWithServer() throws Exception {
        server = new StandInServer(folder.getRoot());
        Settings2.getInstance().set("server", server.url());
        return AppStart.start().get();
    }

    /** "Netz-Karten laden", then a tap on the atlas Alpen ("Auswahl"): the atlas once the map view shows it. */
    private static MapAtlas openNetAtlas(NavBrowser app) throws Exception {
        MapManagementDialog list = openList(app, "Netz-Karten laden", "Alpen");
        MapAtlas atlas = (MapAtlas) MapManagementDialog.getMaps(list)[list.indexOfItem("Alpen")];
        List.a(list, list.indexOfItem("Alpen"));
        list.commandAction(List.j(list), list);
        // Waits up to 100 steps for the map view to take the atlas as its target.
        for (int i = 0; i < 100 && NavBrowser.getCurrentMapView(app).getTarget() != atlas; i++) {
            AppStart.run(app, 1);
        }
        AppStart.run(app, 20); // the list closes
        return atlas;
    }

    /** "Netz-Karten laden" lists the stand-in's atlas; picked, it opens in the map view. */
    @Test
    public void netAtlasFromTheCatalogueOpens() throws Exception {
        writeNetAtlas(folder.getRoot());
        NavBrowser app = startWithServer();
        MapAtlas atlas = openNetAtlas(app);
        assertEquals(12, atlas.flags & 12); // an online map
        assertEquals("Alpen", NavBrowser.getCurrentMapView(app).getTarget().getName());
    }

    /** "Karte vorladen" on the net atlas, two taps in the middle 1.5 s apart for the corners (no zoom), save, "Laden": the tiles land in the map's tile folder. */
    @Test
    public void areaPreloadStoresTilesWhereTheViewReadsThem() throws Exception {
        writeNetAtlas(folder.getRoot());
        NavBrowser app = startWithServer();
        MapManagementDialog list = openList(app, "Netz-Karten laden", "Alpen");
        pick(list, "Alpen", "Karte vorladen");
        for (int i = 0; i < 100 && !(NavBrowser.getCurrentMapView(app).getTarget() instanceof MapAtlas); i++) {
            AppStart.run(app, 1);
        }
        AppStart.run(app, 10);
        MapLayer2D view = (MapLayer2D) NavBrowser.getCurrentMapView(app);
        // The zoom is kept so that the test can show the taps did not change it.
        int x = view.getWidth() / 2, y = view.getHeight() / 2, zoom = view.getZoom();
        OpenTrackTest.tap(app, x, y); // two taps: the corners
        Thread.sleep(1200);
        OpenTrackTest.tap(app, x, y);
        Thread.sleep(1000);
        AppStart.run(app, 10);
        // Both corners are set, so index 1 of the point array is filled.
        assertNotNull(view.getPointArray()[1]);
        assertEquals(zoom, view.getZoom());
        assertEquals(1, view.getMode());
        MapView2DTest.menu(app, NavBrowser.getMapScreen(app).getMenuBar().getLeftMenu(), "Speichern");
        Form preloader = (Form) GuiMaster.getDisplay().getCurrent();
        assertEquals("Karten Download", preloader.getTitle());
        for (Object c : Form.d(preloader)) {
            if ("Laden".equals(c.toString())) ((unnamed.CommandListener) preloader).commandAction((Segment) c, preloader);
        }
        // The preloader stays current until the download ends; at most 200 steps.
        for (int i = 0; i < 200 && GuiMaster.getDisplay().getCurrent() == preloader; i++) { // until the download is done
            AppStart.run(app, 1);
        }
        MapDescriptor map = ((MapAtlas) view.getTarget()).getCurrentMap();
        // Tiles have to go into the tiles subfolder, so the map's folder holds only map.mf and
        // tiles.
        String[] beside = new File(new java.net.URI(map.getMapFileName())).getParentFile().list();
        java.util.Arrays.sort(beside);
        assertEquals("[map.mf, tiles]", java.util.Arrays.toString(beside)); // no tile (nor 404 marker) beside map.mf
        // The pixel divided by 256 gives the tile; for example, pixel 512 lies in tile 2.
        int[] corner = map.toXy(view.getPointArray()[0]);
        assertTrue(new File(new java.net.URI(map.getTileUrl(corner[0] / 256, corner[1] / 256))).exists()); // where the view reads it
    }

    /** The found tour's tiles: on the zoom MapLayer2D asks "Alle Zoomstufen ... vorladen?"; "Ja" fetches them into the map's tile folder. */
    @Test
    public void tourPreloadStoresTilesWhereTheViewReadsThem() throws Exception {
        writeNetAtlas(folder.getRoot());
        NavBrowser app = startWithServer();
        MapAtlas atlas = openNetAtlas(app);
        // At 0.001° per pixel, 46.612/11.90 is pixel (900, 900) and 46.550/11.95 is pixel (950,
        // 962); both fall in column 3 and row 3 (768–1023).
        Track tour = new Track(false, "file:///tour.trk"); // in the map's last tile, away from the view
        tour.addPoint(new TrackPoint(new GeoPoint2(46.612, 11.90, 600.0F), null, null, 1000L));
        tour.addPoint(new TrackPoint(new GeoPoint2(46.550, 11.95, 700.0F), null, null, 1600L));
        assertTrue(MapDownloadTask.schedulePreload(atlas, 0, tour, true, 0)); // MapLayer2D's call on a zoom
        Alert ask = null;
        for (int i = 0; i < 100 && ask == null; i++) {
            AppStart.run(app, 1);
            if (javax.microedition.midlet.MIDlet.b instanceof Alert) ask = (Alert) javax.microedition.midlet.MIDlet.b;
        }
        assertNotNull("preload question", ask);
        MapDescriptor map = atlas.getCurrentMap();
        File tile = new File(new java.net.URI(map.getTileUrl(3, 3)));
        // The tile is absent before "Ja", so once it exists it came from the preload.
        assertFalse(tile.exists());
        Alert.c(ask).commandAction(Dialogs.btnYes, ask); // "Ja"
        for (int i = 0; i < 200 && !tile.exists(); i++) {
            AppStart.run(app, 1);
        }
        assertTrue("tile (3,3) in the folder the view reads", tile.exists());
        // The tile must not also be written one folder up, beside map.mf's folder.
        assertFalse(new File(tile.getParentFile().getParentFile(), tile.getName()).exists());
    }
}
