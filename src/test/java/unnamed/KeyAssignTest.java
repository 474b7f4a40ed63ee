package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.SettingsViewerTest;

/** Settings, "Befehle/Tasten": key 3 is assigned to the crosshair, and pressing 3 on the map turns it on. */
@RunWith(MidpRunner.class)
public class KeyAssignTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    /**
     * Only a key-down is sent, with no key-up.
     */
    private static void press(Canvas canvas, int keyCode) {
        canvas.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void command(List list, String label) {
        for (Object c : List.d(list)) {
            // Every command with this label runs, so two commands sharing a label would both run.
            if (label.equals(c.toString())) List.e(list).commandAction((Segment) c, list);
        }
    }

    /** Einstellungen, "Befehle/Tasten": the list of the tasks. */
    private static KeyAssignMenu openKeys(NavBrowser app) throws Exception {
        command(SettingsViewerTest.openSettings(app), "Befehle/Tasten");
        // Lets the app run so that the key list is current before it is read.
        AppStart.run(app, 10);
        return (KeyAssignMenu) GuiMaster.getDisplay().getCurrent();
    }

    /** The list's button "Zurück". */
    private static void back(List list) {
        List.m(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** "Zurück" right after "Befehle/Tasten" opens, no row picked: the list is left at once. */
    @Test
    public void backLeavesTheListAtOnce() throws Exception {
        NavBrowser app = AppStart.start().get();
        KeyAssignMenu keys = openKeys(app);
        back(keys);
        AppStart.run(app, 10);
        assertNotSame(keys, GuiMaster.getDisplay().getCurrent());
    }

    @Test
    public void anAssignedKeyRunsItsTaskOnTheMap() throws Exception {
        NavBrowser app = AppStart.start().get();
        KeyAssignMenu keys = openKeys(app);
        // startsWith because an assigned row gains a suffix such as " => '3'". If no row matches,
        // the earlier selection stays.
        for (int i = 0; i < keys.size(); i++) {
            if (keys.getString(i).startsWith("Fadenkreuz ein/aus")) keys.setSelectedIndex(i, true);
        }
        int row = keys.getSelectedIndex();
        command(keys, "Taste zuweisen");
        AppStart.run(app, 5);
        // After "Taste zuweisen" the current screen is a canvas that takes the key to assign.
        press((Canvas) GuiMaster.getDisplay().getCurrent(), KeyEvent.KEYCODE_3);
        AppStart.run(app, 10);
        assertEquals("Fadenkreuz ein/aus => '3'", keys.getString(row));
        // The list is left first so that the next key goes to the map screen, not to the
        // assignment.
        back(keys);
        AppStart.run(app, 10);

        MapPanel map = NavBrowser.getCurrentMapView(app);
        // The crosshair must be off before the key, otherwise the last assertion would hold
        // without it.
        assertEquals(false, map.isTracking());
        press(NavBrowser.getMapScreen(app).getCanvas(), KeyEvent.KEYCODE_3);
        AppStart.run(app, 20);
        assertTrue(map.isTracking());
    }
}
