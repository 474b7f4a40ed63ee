/*
 * Saves a profile with the interval at 45 and checks that profile.txt exists in the app path. It
 * then changes the value to 80 and loads the profile, expecting 45 again. pick fires every command
 * of the viewer whose label matches and then lets the app run, so the save has finished before the
 * file is checked.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.Segment;
import unnamed.Settings2;

/** A settings profile saved from the viewer and loaded again restores a setting changed meanwhile. */
@RunWith(MidpRunner.class)
public class PropertyViewerMeTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    private static void pick(PropertyViewerMe viewer, String label, NavBrowser app) throws Exception {
        for (Object c : List.d(viewer)) {
            // The loop doesn't stop at the first match, so a second command with the same label
            // would fire too.
            if (label.equals(c.toString())) viewer.commandAction((Segment) c, viewer);
        }
        AppStart.run(app, 15);
    }

    @Test
    public void savedProfileRestoresAChangedSetting() throws Exception {
        NavBrowser app = AppStart.start().get();
        PropertyViewerMe viewer = new PropertyViewerMe();
        Settings2.getInstance().set("record intervall meters", "45");
        pick(viewer, "Profil speichern", app);
        String profile = NavBrowser.getStorageDir(app).getAppPath() + "profile.txt";
        assertEquals(true, new FileConnection(profile, false).m());

        // 80 differs from the saved 45, so the final check can only pass if loading replaced it.
        Settings2.getInstance().set("record intervall meters", "80");
        pick(viewer, "Profil laden", app);
        assertEquals("45", Settings2.getInstance().get("record intervall meters"));
    }
}
