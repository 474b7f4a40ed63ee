package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.AppStart;
import stubs.StandInServer;

/** Tour search online: the server lists the tours matching the name; the chosen one is downloaded and read. */
@RunWith(MidpRunner.class)
public class TrackSearchRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    /** The stand-in's folder: net/properties2.mf (one online map, Alpen), touren/inntalrunde.trk (on MapViewTest's map) and a broken alpenrunde.trk. */
    private File serverRoot() throws Exception {
        File root = folder.getRoot();
        File touren = folder.newFolder("touren");
        Files.write(new File(folder.newFolder("net"), "properties2.mf").toPath(), "version=3\nmap_name0=Alpen;Alpen\n".getBytes(StandardCharsets.UTF_8));
        Track tour = new Track(false, "file://" + touren.getAbsolutePath() + "/inntalrunde.trk");
        tour.addPoint(new TrackPoint(new GeoPoint2(47.20, 11.20, 600.0F), null, null, 1000L));
        tour.addPoint(new TrackPoint(new GeoPoint2(47.25, 11.25, 700.0F), null, null, 1600L));
        tour.addPoint(new TrackPoint(new GeoPoint2(47.30, 11.30, 800.0F), null, null, 2200L));
        tour.save(4);
        // save() renamed the file after its length, ascent and duration, and moving it back gives
        // the name the search must match.
        new File(tour.getName().substring("file://".length())).renameTo(new File(touren, "inntalrunde.trk"));
        // A one-byte file that is not a track; its name lacks "inntal", so the name search never
        // lists it.
        Files.write(new File(touren, "alpenrunde.trk").toPath(), "x".getBytes());
        return root;
    }

    @Test
    public void foundTourIsDownloadedAndRead() throws Exception {
        StandInServer server = new StandInServer(serverRoot());
        try {
            Settings2.getInstance().set("server", server.url());
            TrackSearch.app = AppStart.splash(); // TrackSearchPlugin's part that the loader needs
            // This drops a map loader left over from an earlier test.
            MapLoader.reset();
            TrackSearchRequest request = new TrackSearchRequest();
            request.searchMode = 2; // by name
            request.location = "Inntal";
            request.sendRequest();
            // Only inntalrunde.trk matches "inntal"; alpenrunde.trk does not.
            assertEquals(1, request.getTrackCount());

            TrackLoader loader = new TrackLoader(request.getTrack(0));
            // The chosen file is downloaded and read, and its start and end are the first and last
            // of the three points written.
            assertTrue(loader.load());
            assertEquals(47.20, loader.track.getStartPoint().getLatitude(), 1e-9);
            assertEquals(47.30, loader.track.getEndPoint().getLatitude(), 1e-9);
        } finally {
            server.stop();
        }
    }

    /** SUCHE → Tourensuche with properties2.mf on the phone opens the online form; the tour found by name loads onto the stored map holding it. */
    @Test
    public void tourensucheOnlineLoadsTheFoundTourOntoItsMap() throws Exception {
        File root = serverRoot();
        StandInServer server = new StandInServer(root);
        try {
            Settings2.getInstance().set("server", server.url());
            Settings2.getInstance().set("ext.TrackSearch", "true"); // Einstellungen → Plugins: the tour search switched on
            MapLoader.reset(); // the map loader of this start, not of the test before
            NavBrowser app = AppStart.start().get();
            MapViewTest.writeMap(app);
            MapViewTest.scan("Testatlas");
            File phoneNet = new File(new URI(StringUtil.normalizePath(MapLoader.getInstance().getNetPath())));
            // The net folder may not exist yet, so it is created before the copy.
            phoneNet.mkdirs();
            Files.copy(new File(root, "net/properties2.mf").toPath(), new File(phoneNet, "properties2.mf").toPath(),
                    StandardCopyOption.REPLACE_EXISTING); // on the phone since an earlier visit
            ChoiceList suche = NavBrowser.getSearchMenu(app);
            suche.handleEvent(true, suche.findItem("Tourensuche"), 1);
            AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() instanceof TourSearchForm);
            TourSearchForm form = (TourSearchForm) GuiMaster.getDisplay().getCurrent();
            ChoiceGroup term = (ChoiceGroup) form.a(0);
            assertEquals("Tourenname", term.getString(2)); // the online labels
            assertFalse(((ChoiceGroup) form.a(3)).isSelected(0)); // "Offline: Lokal suchen (ohne Netz)" not ticked
            ChoiceGroup.a(term, 2); // "Tourenname", as the spinner sets it
            term.f();
            ((TextField) form.a(1)).setString("Inntal");
            for (Object c : Form.d(form)) {
                if ("Suche".equals(c.toString())) form.commandAction((Segment) c, form);
            }
            AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() == form.resultList);
            assertEquals(1, form.resultList.size());
            // The list shows the file name without ".trk".
            assertEquals("inntalrunde", form.resultList.getString(0));

            form.resultList.a(0, true); // tap on the tour
            List.e(form.resultList).commandAction(List.j(form.resultList), form.resultList);
            AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() instanceof Form);
            Form activation = (Form) GuiMaster.getDisplay().getCurrent(); // "Tourenservice-Aktivierung": the licence stays in force
            ((ChoiceGroup) activation.a(0)).setSelectedIndex(0, true); // "ohne Aktivierung"
            // Going on without activation must still load the tour, because the server refuses
            // every GetLicense request.
            Form.b(activation).commandAction(Dialogs.btnNext, activation);
            AppStart.await(app, () -> NavBrowser.getCurrentTrack(app) != null);
            assertEquals(47.20, NavBrowser.getCurrentTrack(app).getStartPoint().getLatitude(), 1e-6);
            assertEquals("Testatlas", NavBrowser.getCurrentMapView(app).getTarget().getName()); // opened at the tour's start
            // A tolerance of 0.002 deg is about 220 m of latitude.
            assertEquals(47.20, NavBrowser.getCurrentMapView(app).getCenter().getLatitude(), 0.002);
        } finally {
            server.stop();
        }
    }

    /** Local tour search around a place: tours whose file names carry no start point are kept, whichever file was read before them. */
    @Test
    public void localSearchAroundAPlaceKeepsToursWithoutStartPoint() throws Exception {
        AppStart.splash();
        File touren = new File(new URI(StringUtil.normalizePath(AppHolder.getApp().loadText("touren"))));
        // Three of each kind are written in turn, so every Ohnestart file follows a Fernrunde file
        // whatever order the folder is read in.
        for (int i = 1; i <= 3; i++) {
            // The files have zero bytes, so only their names count; each Fernrunde name has one
            // more field than its Ohnestart twin.
            Files.write(new File(touren, "Fernrunde" + i + "_1_10_100_1000_100_60_480000100000.pk").toPath(), new byte[0]);
            Files.write(new File(touren, "Ohnestart" + i + "_1_10_100_1000_100_60.pk").toPath(), new byte[0]);
        }
        TrackSearchRequest request = new TrackSearchRequest();
        request.searchMode = 0; // around the position
        request.location = new GeoPoint2(47.2, 11.2, 0f).format(3);
        request.area = 20;
        request.searchLocalTracks();
        int kept = 0;
        for (int i = 0; i < request.getTrackCount(); i++) {
            String title = request.getTrack(i).title;
            assertFalse(title, title.startsWith("Fernrunde"));
            if (title.startsWith("Ohnestart")) kept++;
        }
        assertEquals(3, kept);
    }
}
