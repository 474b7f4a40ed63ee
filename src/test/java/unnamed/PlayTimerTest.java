package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;

/** Without a licence only the trial play time unlocks, and a used-up play time keeps all locked. */
@RunWith(MidpRunner.class)
public class PlayTimerTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    @Test
    public void usedUpPlayTimeKeepsTheFeaturesLocked() throws Exception {
        ActivityController<NavBrowser> first = AppStart.start();
        // A fresh start stores the play time in PTIME with the "p" prefix.
        assertTrue(Settings2.getInstance().get("PTIME").startsWith("p"));
        assertTrue(PlayTimer.hasFullAccess()); // the 20-min trial session runs
        assertFalse(PlayTimer.hasLevel(0)); // tours need a licence

        // The 20 minutes are used up; the user exits and starts again.
        Settings2.getInstance().set("PTIME", "p1200000");
        // Exiting and starting again makes the app read PTIME anew at startup.
        AppStart.exit(first);
        AppStart.start();

        assertTrue(Settings2.getInstance().get("PTIME").startsWith("c")); // 10 h wait from now
        assertFalse(PlayTimer.hasFullAccess());
        assertFalse(PlayTimer.requireFeature(2, true));
        assertFalse(PlayTimer.hasLevel(0));
        // With no licence and no play time left, every check stays locked.
        assertFalse(LicenseManager.getInstance().hasFullLicense());
    }
}
