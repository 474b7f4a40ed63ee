package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.net.URI;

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
import fendelor.location.LocationSearchDialog;

/** A place db in the store's own format (X.bin, index 0.bin, record file 1/1.bin) searched by name as SearchTask does. */
@RunWith(MidpRunner.class)
public class LocalPlaceSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static DataOutputStream out(File f) throws IOException {
        // Needed for "1/1.bin", whose subfolder does not exist yet.
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    /** Writes the db with Hall, Innsbruck and Innsbruck Igls (all on MapViewTest's map) into the folder. */
    private static void writeDb(File db) throws IOException {
        writeDb(db, new String[][] { { "Hall", "(47.28;11.49)" }, { "Innsbruck", "(47.26;11.39)" }, { "Innsbruck Igls", "(47.23;11.41)" } });
    }

    private static void writeDb(File db, String[][] places) throws IOException {
        DataOutputStream x = out(new File(db, "X.bin"));
        // The line ends in CRLF.
        x.writeBytes("Mode=0\r\n");
        x.close();
        int leaf = 0x04200000; // "/1/1.bin"
        DataOutputStream index = out(new File(db, "0.bin"));
        // DataOutputStream writes big-endian ints, and writeUTF writes a 2-byte length followed by
        // the chars.
        index.writeInt(0);
        index.writeInt(1);
        index.writeUTF("Innsbruck Igls");
        index.writeInt(leaf);
        index.writeInt(leaf);
        index.close();
        DataOutputStream records = out(new File(db, "1/1.bin"));
        // The record file starts and ends with -1 around the count and the entries; this order has
        // to be kept.
        records.writeInt(-1);
        records.writeInt(places.length);
        for (String[] p : places) {
            records.writeUTF(p[0]);
            // The length is a char count, while writeBytes writes one low byte per char, so the
            // two agree only for single-byte text such as these coordinates.
            records.writeInt(p[1].length());
            records.writeBytes(p[1]);
        }
        records.writeInt(-1);
        records.close();
    }

    @Test
    public void aPlaceIsFoundByItsNameInTheLocalDb() throws IOException {
        File db = new File(tmp.getRoot(), "db/orte");
        writeDb(db);

        String url = "file://" + db.getAbsolutePath() + "/";
        // Lower-case "hall" has to find "Hall", so the match ignores case.
        DataResource hits = DataResourceFactory.open(url, "hall");
        assertTrue(hits.isValid());
        NamedData hit = hits.getPrimary();
        assertEquals("Hall", hit.getName());
        assertEquals("(47.28;11.49)", new String(hit.getData()));
        // Only one place matches "hall", so once it is taken the resource is no longer valid.
        assertFalse(hits.isValid());
        assertFalse(DataResourceFactory.open(url, "Salzburg").isValid());
    }

    @Test
    public void aRecordFileHoldingOnePlaceIsSearched() throws IOException {
        File db = new File(tmp.getRoot(), "db/orte");
        // The edge case of a record file holding a single entry.
        writeDb(db, new String[][] { { "Hall", "(47.28;11.49)" } });

        DataResource hits = DataResourceFactory.open("file://" + db.getAbsolutePath() + "/", "hall");
        assertTrue(hits.isValid());
        assertEquals("Hall", hits.getPrimary().getName());
        assertFalse(hits.isValid());
    }

    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    /** SUCHE → Ortsuche over navbr/db/orte: the hits are listed, a tap opens the map there, and SUCHE then offers "Suchergebnis". */
    @Test
    public void ortsucheListsTheHitsAndATapOpensTheMapThere() throws Exception {
        NavBrowser app = AppStart.start().get();
        MapViewTest.writeMap(app);
        MapViewTest.scan("Testatlas");
        // getAppPath gives a URI string, so it goes through URI before File.
        writeDb(new File(new URI(NavBrowser.getStorageDir(app).getAppPath() + "db/orte")));
        ChoiceList suche = NavBrowser.getSearchMenu(app);
        suche.handleEvent(true, suche.findItem("Ortsuche"), 0);
        AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() instanceof LocationSearchDialog);
        LocationSearchDialog form = (LocationSearchDialog) GuiMaster.getDisplay().getCurrent();
        // Row 0 of the group is the db folder name under db.
        assertEquals("/orte", LocationSearchDialog.getLocationGroup(form).getString(0));
        ((TextField) form.a(0)).setString("Innsbruck");
        for (Object c : Form.d(form)) {
            if ("Suche".equals(c.toString())) form.commandAction((Segment) c, form);
        }
        AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() == LocationSearchDialog.getResultList(form));
        List hits = LocationSearchDialog.getResultList(form);
        // "Innsbruck" matches two places, with Igls second.
        assertEquals(2, hits.size());
        assertEquals("Innsbruck Igls", hits.getString(1));

        hits.a(1, true); // tap on "Innsbruck Igls"
        List.e(hits).commandAction(List.j(hits), hits);
        // The centre is read only once the item is there, because it is added when the dialog
        // closes; an earlier read could still give the old centre.
        AppStart.await(app, () -> suche.contains(NavBrowser.getSearchResultItem())); // "Suchergebnis", added as the dialog closes
        GeoPoint2 centre = NavBrowser.getCurrentMapView(app).getCenter();
        // 0.002° is about 220 m of latitude.
        assertEquals(47.23, centre.getLatitude(), 0.002);
        assertEquals(11.41, centre.getLongitude(), 0.002);
    }
}
