/*
 * Opens the help menu of the running app and fires its first three entries. It checks that the
 * documentation entry starts a view intent for the documentation page, that the error report
 * starts a send intent and that the about entry shows an alert with the version text. pick selects
 * an entry, fires the list's command and lets the app run before each check.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.GuiMaster;

/** The help menu: the documentation link opens a browser, the error report goes out as mail, about shows the version. */
@RunWith(MidpRunner.class)
public class HelpMenuTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    private static void pick(StartMenu menu, int index, NavBrowser app) throws Exception {
        menu.restoreSelection(index, true);
        menu.commandAction(List.a, menu);
        AppStart.run(app, 20);
    }

    @Test
    public void helpEntriesOpenDocsMailAndAbout() throws Exception {
        NavBrowser app = AppStart.start().get();
        // Triggered through the app instance; after a short run the current screen is the help
        // StartMenu.
        NavBrowser.instance.handleItemAction(NavBrowser.helpItem);
        AppStart.run(app, 5);
        StartMenu menu = (StartMenu) GuiMaster.getDisplay().getCurrent();

        pick(menu, 0, app);
        Intent docs = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, docs.getAction());
        assertEquals("http://docs.example/documentation/app/symbols.html", docs.getDataString());

        pick(menu, 1, app);
        Intent mail = shadowOf(app).getNextStartedActivity();
        // The send intent may arrive wrapped in a chooser, in which case the inner intent is the
        // one checked.
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());

        pick(menu, 2, app);
        Alert about = (Alert) GuiMaster.getDisplay().getActiveView();
        assertTrue(about.getString().contains("1.3.1"));
    }
}
