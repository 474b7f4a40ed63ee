/*
 * Writes a catalogue file into a temporary "net" folder served by a local StandInServer and points
 * the "server" setting at that server. It then resets the MapLoader singleton and calls
 * refreshProperties. Finally it checks that version and map_groups were parsed from the served
 * file and that a properties file now exists.
 */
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

/** The online map catalogue: properties2.mf comes from the map server into the app's net folder. */
@RunWith(MidpRunner.class)
public class MapLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void catalogueIsFetchedFromTheMapServer() throws Exception {
        File net = folder.newFolder("net");
        Files.write(new File(net, "properties2.mf").toPath(),
                "version=7\nmap_groups=Alpen;Harz\n".getBytes(StandardCharsets.UTF_8));
        // Serves the temporary root, so the catalogue is reachable under net/properties2.mf.
        StandInServer server = new StandInServer(folder.getRoot());
        try {
            Settings2.getInstance().set("server", server.url());
            AppStart.splash();
            // Reset before getInstance, so the loader under test is obtained after the server
            // setting is made.
            MapLoader.reset();
            MapLoader loader = MapLoader.getInstance();
            loader.setLoadEnabled(false); // the code's name: false lets it load from the net
            loader.refreshProperties();
            assertEquals(7, loader.getProperties().getInt("version"));
            assertEquals("Alpen;Harz", loader.getProperties().getOrEmpty("map_groups"));
            assertTrue(loader.hasPropertiesFile());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
