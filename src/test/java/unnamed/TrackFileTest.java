package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** Tracks saved as .trk and read back, and GPX files opened as tracks, through file:/// URLs. */
@RunWith(MidpRunner.class)
public class TrackFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String folder() {
        return "file://" + tmp.getRoot().getAbsolutePath() + "/";
    }

    @Test
    public void aTrackWrittenAsTrkIsReadBackWithItsPoints() {
        Track written = new Track(false, folder() + "runde.trk");
        written.addPoint(new TrackPoint(new GeoPoint2(47.10, 11.20, 600.0F), null, null, 1000L));
        written.addPoint(new TrackPoint(new GeoPoint2(47.12, 11.23, 650.0F), null, null, 1060L));
        written.addPoint(new TrackPoint(new GeoPoint2(47.15, 11.25, 700.0F), "Gipfel", null, 1120L));
        written.addPoint(new TrackPoint(new GeoPoint2(47.17, 11.28, 720.0F), null, null, 1180L));
        written.save(4);

        // saving names the file after its length, ascent and duration
        assertTrue(written.getName(), written.getName().matches(".*/runde#\\d+km\\d+#\\d+m#\\d+h\\d+\\.trk"));
        Track read = new Track(false, written.getName(), false);

        // The described point is read back as a segment point, not as a track point: three plain
        // points remain, and indices 0, 1 and 2 match the first, second and fourth point written.
        assertEquals(3, read.getPointCount());
        double[][] expected = { { 47.10, 11.20, 600, 1000 }, { 47.12, 11.23, 650, 1060 }, { 47.17, 11.28, 720, 1180 } };
        for (int i = 0; i < expected.length; i++) {
            TrackPoint p = read.getPoint(i);
            assertEquals(expected[i][0], p.getLatitude(), 1e-9);
            assertEquals(expected[i][1], p.getLongitude(), 1e-9);
            assertEquals(expected[i][2], p.getAltitude(), 1e-3);
            assertEquals((long) expected[i][3], p.timeSeconds);
        }
        assertEquals(1, read.getSegmentPointCount());
        assertEquals("Gipfel", read.getSegmentPoint(0).getDescription());
        assertEquals(47.10, read.getStartPoint().getLatitude(), 1e-9);
        assertEquals(11.28, read.getEndPoint().getLongitude(), 1e-9);
        // Duration is the last minus the first time stamp: 1180 - 1000 = 180.
        assertEquals(180, read.getDuration());
    }

    /** A waypoint description that ends in a line break is read back from the .trk as it was written. */
    @Test
    public void aDescriptionEndingInALineBreakIsReadBackAsWritten() {
        Track written = new Track(false, folder() + "quelle.trk");
        written.addPoint(new TrackPoint(new GeoPoint2(47.10, 11.20, 600.0F), null, null, 1000L));
        written.addPoint(new TrackPoint(new GeoPoint2(47.12, 11.23, 650.0F), "Quelle\n", null, 1060L));
        written.addPoint(new TrackPoint(new GeoPoint2(47.15, 11.25, 700.0F), null, null, 1120L));
        written.save(4);
        Track read = new Track(false, written.getName(), false);
        assertEquals("Quelle\n", read.getSegmentPoint(0).getDescription());
    }

    /** On a read track the way walked up to a position is measured to the track point nearest it. */
    @Test
    public void theDistanceAlongAReadTrackIsTakenAtTheNearestPoint() {
        Track written = new Track(false, folder() + "weg.trk");
        // Four points 0.01 degrees of latitude apart along one meridian, 60 seconds between each.
        for (int k = 0; k < 4; k++) written.addPoint(new TrackPoint(new GeoPoint2(47.10 + k * 0.01, 11.20, 600.0F), null, null, 1000L + 60 * k));
        written.save(4);
        Track read = new Track(false, written.getName(), false);
        read.getProfile(false); // as Track Info does: the distances along the track
        // The query lies 0.0001 degrees from the third point (index 2), so that point is nearest;
        // two steps of about 1112 m each give about 2224 m, within the 5 m tolerance.
        assertEquals(2224, read.getDistanceAt(new GeoPoint2(47.1201, 11.2001, 0F)), 5); // two steps of 0.01 degrees north
    }

    @Test
    public void aGpxFileIsReadIntoATrack() throws Exception {
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + " <wpt lat=\"47.2692\" lon=\"11.4041\"><ele>574</ele><name>Innsbruck</name></wpt>\n"
                + " <trk><name>Runde</name><trkseg>\n"
                + "  <trkpt lat=\"47.2600\" lon=\"11.3900\"><ele>580.5</ele><time>2024-06-01T08:00:00Z</time></trkpt>\n"
                + "  <trkpt lat=\"47.2650\" lon=\"11.4000\"><ele>600</ele><time>2024-06-01T08:10:00Z</time></trkpt>\n"
                + "  <trkpt lat=\"47.2700\" lon=\"11.4100\"><ele>640</ele><time>2024-06-01T08:20:00Z</time></trkpt>\n"
                + " </trkseg></trk>\n</gpx>\n";
        // The GPX text is written as UTF-8 bytes, the encoding its XML declaration names.
        FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "runde.gpx"));
        out.write(gpx.getBytes(StandardCharsets.UTF_8));
        out.close();

        Track track = new Track(false, folder() + "runde.gpx", false);

        assertEquals(3, track.getPointCount());
        assertEquals(47.265, track.getPoint(1).getLatitude(), 1e-9);
        assertEquals(11.40, track.getPoint(1).getLongitude(), 1e-9);
        assertEquals(580.5, track.getPoint(0).getAltitude(), 1e-3);
        // The first trkpt time is expected as seconds since the Unix epoch, so the Z-suffixed GPX
        // time must be read as UTC.
        assertEquals(1717228800L, track.getPoint(0).timeSeconds);
        // Three time stamps ten minutes apart make 20 minutes, 1200 seconds, from first to last.
        assertEquals(1200, track.getDuration());
        // The wpt element, not any trkpt, becomes the one segment point, with its name taken as
        // the description.
        assertEquals(1, track.getSegmentPointCount());
        assertEquals("Innsbruck", track.getSegmentPoint(0).getDescription());
        assertEquals(47.26, track.getStartPoint().getLatitude(), 1e-9);
        assertEquals(11.41, track.getEndPoint().getLongitude(), 1e-9);
    }

    /** The profile of a recorded track spans all its points, not only the climbs. */
    @Test
    public void theProfileSpansTheLowestAndHighestPoint() {
        Track track = new Track(true, folder() + "abstieg.trk");
        float[] ele = { 900, 850, 800, 820 };
        for (int k = 0; k < ele.length; k++) track.addPoint(new GeoPoint2(47.10 + k * 0.001, 11.2, ele[k]));
        // The elevations fall from 900 to 800 and then rise to 820, so a profile built only from
        // climbs would miss the start at 900; the asserts need both the lowest and the highest
        // point.
        track.getProfile(true);
        assertEquals(800, track.minPoint.getAltitude(), 1e-3);
        assertEquals(900, track.maxPoint.getAltitude(), 1e-3);
    }
}
