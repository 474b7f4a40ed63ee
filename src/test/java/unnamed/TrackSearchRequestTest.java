package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.AppStart;
import stubs.StandInServer;

/** Tour search online: the server lists the tours matching the name; the chosen one is downloaded and read. */
@RunWith(MidpRunner.class)
public class TrackSearchRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void foundTourIsDownloadedAndRead() throws Exception {
        File root = folder.getRoot();
        File touren = folder.newFolder("touren");
        Files.write(new File(folder.newFolder("net"), "properties2.mf").toPath(), "version=3\n".getBytes(StandardCharsets.UTF_8));
        Track tour = new Track(false, "file://" + touren.getAbsolutePath() + "/harzrunde.trk");
        tour.addPoint(new TrackPoint(new GeoPoint2(51.80, 10.60, 600.0F), null, null, 1000L));
        tour.addPoint(new TrackPoint(new GeoPoint2(51.82, 10.62, 700.0F), null, null, 1600L));
        tour.addPoint(new TrackPoint(new GeoPoint2(51.85, 10.65, 800.0F), null, null, 2200L));
        tour.save(4);
        new File(tour.getName().substring("file://".length())).renameTo(new File(touren, "harzrunde.trk"));
        Files.write(new File(touren, "alpenrunde.trk").toPath(), "x".getBytes());
        StandInServer server = new StandInServer(root);
        try {
            Settings2.getInstance().set("server", server.url());
            TrackSearch.app = AppStart.splash(); // TrackSearchPlugin's part that the loader needs
            MapLoader.reset();
            TrackSearchRequest request = new TrackSearchRequest();
            request.searchMode = 2; // by name
            request.location = "Harz";
            request.sendRequest();
            assertEquals(1, request.getTrackCount());

            TrackLoader loader = new TrackLoader(request.getTrack(0));
            assertTrue(loader.load());
            assertEquals(51.80, loader.track.getStartPoint().getLatitude(), 1e-9);
            assertEquals(51.85, loader.track.getEndPoint().getLatitude(), 1e-9);
        } finally {
            server.stop();
        }
    }
}
