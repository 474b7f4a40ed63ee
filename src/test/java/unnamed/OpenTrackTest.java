package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;

/** A .trk in the tracks folder is opened through the track menu's chooser, and its statistics are computed. */
@RunWith(MidpRunner.class)
public class OpenTrackTest {
    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    @Test
    public void aTrackFromTheTracksFolderOpensWithItsInformation() throws Exception {
        NavBrowser app = AppStart.start().get();
        String dir = TrackManagementDialog.getTracksDir();
        String path = dir + "tour.trk";
        Track written = new Track(false, path);
        double[][] pts = { { 47.100, 11.2, 700 }, { 47.101, 11.2, 730 }, { 47.102, 11.2, 760 }, { 47.103, 11.2, 740 } };
        for (double[] p : pts) written.addPoint(new GeoPoint2(p[0], p[1], (float) p[2]), null, false);
        try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(path)))) {
            written.writeTo(out, 515);
        }

        NavBrowser.getMapScreen(app).onAction("Track öffnen"); // the track menu row
        AppStart.run(app, 20);
        FileDialogList chooser = (FileDialogList) GuiMaster.getDisplay().getCurrent();
        for (int i = 0; i < chooser.size(); i++) {
            if (((FileEntry) chooser.getItemData(i)).url.endsWith("tour.trk")) chooser.setSelectedIndex(i, true);
        }
        List.e(chooser).commandAction(List.j(chooser), chooser); // "Auswahl"
        AppStart.run(app, 30);

        Track opened = NavBrowser.getReplayTrack(app);
        assertEquals(path, opened.getName());
        assertEquals(4, opened.getPointCount());

        TrackInformation info = new TrackInformation();
        info.update(opened);
        assertEquals(343, info.distance, 2); // 3 x 111 m along the ground, each with 30 m up or down
        assertEquals(60, info.altitude); // the climbs of the elevation profile
        assertEquals(760, info.ascent); // the highest point
    }
}
