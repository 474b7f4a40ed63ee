/*
 * Starts the app, writes two small tracks into the folder TrackManagementDialog reports, opens
 * Track Verwaltung from the main menu and checks the listed files and the Löschen command. It then
 * selects b.trk, fires the list's command and expects that file to become the app's replay track;
 * AppStart.stop after each test shuts the app down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;

/** Track Verwaltung lists the tracks of the tracks folder with their file commands, and one of them opens from there. */
@RunWith(MidpRunner.class)
public class TrackManagementTest {
    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    @Test
    public void listsTheTracksAndOpensOne() throws Exception {
        NavBrowser app = AppStart.start().get();
        String dir = TrackManagementDialog.getTracksDir();
        for (String name : new String[] { "a.trk", "b.trk" }) {
            Track written = new Track(false, dir + name);
            written.addPoint(new GeoPoint2(47.1, 11.2, 700f), null, false);
            written.addPoint(new GeoPoint2(47.101, 11.2, 710f), null, false);
            // The tracks folder is a file URL, so a URI turns it into a File for the output
            // stream.
            try (FileOutputStream out = new FileOutputStream(new File(new java.net.URI(dir + name)))) {
                written.writeTo(out, 515);
            }
        }

        ChoiceList menu = (ChoiceList) app.getTempStore();
        menu.handleEvent(true, menu.findItem("Track Verwaltung"), 0);
        // Lets the app act on the menu choice before the current display is read as the file list.
        AppStart.run(app, 20);
        FileDialogList tracks = (FileDialogList) GuiMaster.getDisplay().getCurrent();
        // Stays -1 unless a row's URL ends in b.trk, which the assertion below rejects.
        int row = -1;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tracks.size(); i++) {
            String url = ((FileEntry) tracks.getItemData(i)).url;
            names.append(url.substring(url.lastIndexOf('/') + 1)).append(' ');
            if (url.endsWith("b.trk")) row = i;
        }
        assertTrue(names.toString(), names.indexOf("a.trk") >= 0 && row >= 0);
        boolean delete = false;
        for (Object c : List.d(tracks)) delete |= "Löschen".equals(c.toString());
        assertTrue(delete);

        tracks.setSelectedIndex(row, true);
        List.e(tracks).commandAction(List.j(tracks), tracks); // "Auswahl"
        AppStart.run(app, 30);
        assertEquals(dir + "b.trk", NavBrowser.getReplayTrack(app).getName());
    }
}
