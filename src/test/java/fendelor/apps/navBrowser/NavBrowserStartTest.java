package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.GuiMaster;
import unnamed.ScreenItem;
import unnamed.Segment;

/** The start: splash, terms of use on the first run, then the main map screen. */
@RunWith(MidpRunner.class)
public class NavBrowserStartTest {
    @Test
    public void firstStartShowsTheTermsAndAfterConsentTheMap() throws Exception {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // 2 GB free of 4 GB
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        AppStart.run(app, 30);

        ScreenItem terms = GuiMaster.getDisplay().getCurrent();
        assertEquals("Nutzungsbedingungen", ((Form) terms).getTitle());
        // "Optionen" opens the menu of the two commands; the user picks "Zustimmen".
        Segment agree = null;
        for (Object c : Form.d((Form) terms)) {
            if ("Zustimmen".equals(c.toString())) agree = (Segment) c;
        }
        RoboMenuItem pick = new RoboMenuItem();
        pick.setTitle(agree);
        ((Dialog) terms.getView()).onMenuItemSelected(0, pick);
        AppStart.run(app, 60);

        assertSame(NavBrowser.getMapScreen(app).getCanvas(), GuiMaster.getDisplay().getCurrent());
        assertTrue(NavBrowser.getMapScreen(app).getCanvas().containsLayer(NavBrowser.getMapScreen(app)));
        String info = NavBrowser.getStorageDir(app).getAppPath() + "navbr.info";
        assertTrue(info, new FileConnection(info, false).m());
    }
}
