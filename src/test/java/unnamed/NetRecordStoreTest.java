package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;
import stubs.StandInServer;

/** The place search online: the "net" location asks the search server and steps through its hits. */
@RunWith(MidpRunner.class)
public class NetRecordStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void netSearchReturnsTheServersMatches() throws Exception {
        File root = folder.getRoot();
        Files.write(new File(root, "places.txt").toPath(),
                "München;(48.14;11.58);Stadt\nMünchberg;5011N01147E\nBerlin;5231N01324E\n".getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(root);
        try {
            // The setting has to be changed before the resource is opened, since the search asks
            // the server named there.
            Settings2.getInstance().set("server", server.url());
            DataResource hits = DataResourceFactory.open("/net/", "Münch");
            assertTrue(hits.isValid());
            NamedData first = hits.getPrimary();
            assertEquals("München", first.getName());
            assertArrayEquals("(48.14;11.58)".getBytes(), first.getData()); // the value's own ';' stays in it
            assertEquals("Münchberg", hits.getPrimary().getName());
            assertFalse(hits.isValid());
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
