package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        AppStart.stop();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(folder.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void netMapsAreListed() throws Exception {
        write("net/properties2.mf", "version=7\nmap_name0=Alpen;Alpen\n");
        for (String res : new String[] {"128x128", "256x256", "512x512"}) {
            write("net/" + res + "/maps/Alpen/atlas.mf", "mapType0=1:1000\nmapName0=Netzkarte\n");
            write("net/" + res + "/maps/Alpen/Netzkarte/map.mf", "MapWidth=512\nMapHeight=512\n"
                    + "RefPointTopLeftLat=47.512\nRefPointTopLeftLon=11.0\n"
                    + "RefPointTopRightLat=47.512\nRefPointTopRightLon=11.512\n"
                    + "RefPointBottomRightLat=47.0\nRefPointBottomRightLon=11.512\n"
                    + "MapName=Netzkarte\nMapPrefix=t\nMapPath=tiles\n"
                    + "TiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\nTiledDelimiter=95\n");
        }
        StandInServer server = new StandInServer(folder.getRoot());
        try {
            Settings2.getInstance().set("server", server.url());
            AppStart.splash();
            MapLoader.reset();
            MapLoader.getInstance().setLoadEnabled(false);
            NetworkMapsTask task = new NetworkMapsTask(new NetworkMapsCallback(true, null, null), null);
            task.execute();
            assertNull(task.error);
            boolean found = false;
            for (ItemRenderer r : task.maps) {
                found |= "Alpen".equals(r.getName());
            }
            assertTrue(found);
        } finally {
            server.stop();
        }
    }
}
