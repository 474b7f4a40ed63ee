package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** A place db in the store's own format (X.bin, index 0.bin, record file 1/1.bin) searched by name as SearchTask does. */
@RunWith(MidpRunner.class)
public class LocalPlaceSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static DataOutputStream out(File f) throws IOException {
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    @Test
    public void aPlaceIsFoundByItsNameInTheLocalDb() throws IOException {
        File db = new File(tmp.getRoot(), "db/orte");
        DataOutputStream x = out(new File(db, "X.bin"));
        x.writeBytes("Mode=0\r\n");
        x.close();
        int leaf = 0x04200000; // "/1/1.bin"
        DataOutputStream index = out(new File(db, "0.bin"));
        index.writeInt(0);
        index.writeInt(1);
        index.writeUTF("Wien");
        index.writeInt(leaf);
        index.writeInt(leaf);
        index.close();
        DataOutputStream records = out(new File(db, "1/1.bin"));
        records.writeInt(-1);
        records.writeInt(3);
        String[][] places = { { "Graz", "(47.07;15.44)" }, { "Linz", "(48.31;14.29)" }, { "Wien", "(48.21;16.37)" } };
        for (String[] p : places) {
            records.writeUTF(p[0]);
            records.writeInt(p[1].length());
            records.writeBytes(p[1]);
        }
        records.writeInt(-1);
        records.close();

        String url = "file://" + db.getAbsolutePath() + "/";
        DataResource hits = DataResourceFactory.open(url, "linz");
        assertTrue(hits.isValid());
        NamedData hit = hits.getPrimary();
        assertEquals("Linz", hit.getName());
        assertEquals("(48.31;14.29)", new String(hit.getData()));
        assertFalse(hits.isValid());
        assertFalse(DataResourceFactory.open(url, "Salzburg").isValid());
    }
}
