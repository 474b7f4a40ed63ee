package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import stubs.StandInServer;

/** The online map catalogue: the maps named in properties2.mf are fetched from the map server and listed. */
@RunWith(MidpRunner.class)
public class NetworkMapsTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        // Stops the app after every test, whether it passed or failed.
        AppStart.stop();
    }

    @Test
    public void netMapsAreListed() throws Exception {
        MapManagementTest.writeNetAtlas(folder.getRoot());
        StandInServer server = new StandInServer(folder.getRoot());
        try {
            Settings2.getInstance().set("server", server.url());
            AppStart.splash();
            MapLoader.reset();
            MapLoader.getInstance().setLoadEnabled(false);
            NetworkMapsTask task = new NetworkMapsTask(new NetworkMapsCallback(true, null, null), null);
            task.execute();
            // task.error is checked before the list, so a failed fetch is reported as such rather
            // than as a missing map.
            assertNull(task.error);
            boolean found = false;
            for (ItemRenderer r : task.maps) {
                // The |= keeps found true once any name has matched.
                found |= "Alpen".equals(r.getName());
            }
            assertTrue(found);
        } finally {
            server.stop();
        }
    }
}
