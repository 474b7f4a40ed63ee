package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import org.robolectric.Robolectric;
import stubs.StandInServer;

/** A licence request goes to the licence server; the stand-in refuses it and nothing is unlocked. */
@RunWith(MidpRunner.class)
public class LicenseRequestTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusedRequestUnlocksNothing() throws Exception {
        StandInServer server = new StandInServer(folder.getRoot());
        try {
            Settings2.getInstance().set("server", server.url());
            Robolectric.buildActivity(NavBrowser.class).setup();
            LicenseRequestTask task = new LicenseRequestTask();
            task.start();
            task.join();
            assertEquals("HTTP response code: 403", task.error.getMessage());
            assertFalse(LicenseManager.getInstance().hasFullLicense());
            assertFalse(LicenseManager.getInstance().hasTourLicense());
        } finally {
            server.stop();
        }
    }
}
