/*
 * Opens the settings list from the main menu and checks both its layout and a setting's help.
 * Native graphics mode makes Robolectric lay out real sizes, so widths and heights can be
 * compared. One test checks each displayed row's title, description and height. The other opens
 * the Track group and fires a setting's "Information" command, expecting an alert with its help
 * text.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.R;
import unnamed.ChoiceList;
import unnamed.GuiMaster;
import unnamed.Item;
import unnamed.Segment;

/** The Einstellungen list, picked from the main menu: its rows, and a setting's help text. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsViewerTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    /** "Einstellungen" from the main menu. */
    public static PropertyViewerMe openSettings(NavBrowser app) throws Exception {
        // The main menu is the app's primary store; the event on its "Einstellungen" entry makes
        // the viewer the current screen.
        ChoiceList menu = (ChoiceList) app.getPrimaryStore();
        menu.handleEvent(true, menu.findItem("Einstellungen"), 0);
        AppStart.run(app, 20);
        return (PropertyViewerMe) GuiMaster.getDisplay().getCurrent();
    }

    @Test
    public void rowsShowTitleAndDescription() throws Exception {
        NavBrowser app = AppStart.start().get();
        PropertyViewerMe viewer = openSettings(app);
        ListView rows = (ListView) List.n(viewer);
        int screen = app.getWindow().getDecorView().getHeight();
        assertTrue(rows.getChildCount() > 2);
        // getChildCount counts only the rows the ListView has laid out, so only those rows are
        // checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.text);
            TextView text = (TextView) row.findViewById(R.id.text2);
            assertEquals(viewer.getString(i), title.getText().toString());
            assertTrue(title.getWidth() > 0 && text.getWidth() > 0 && text.getText().length() > 0);
            // With an 800-pixel window, for example, each row must stay under 200 pixels.
            assertTrue(row.getHeight() < screen / 4);
        }
    }

    @Test
    public void aSettingShowsItsHelpText() throws Exception {
        NavBrowser app = AppStart.start().get();
        PropertyViewerMe viewer = openSettings(app);
        viewer.setSelectedIndex(2, true); // "Track"
        // Fires the select command on row 2, which opens that group's form.
        List.e(viewer).commandAction(List.j(viewer), viewer);
        AppStart.run(app, 5);
        Form form = (Form) GuiMaster.getDisplay().getCurrent();
        Item item = null;
        for (int i = 0; i < form.size(); i++) {
            if ("Trackpunkt alle XX Meter".equals(form.a(i).getLabel())) item = form.a(i);
        }
        for (Object c : item.getComponents()) {
            // Each component labelled "Information" is passed to the item's command listener.
            if ("Information".equals(c.toString())) item.getCommandListener().onItemCommand((Segment) c, item);
        }
        AppStart.run(app, 5);
        Alert help = (Alert) GuiMaster.getDisplay().getActiveView();
        // Only the start of the help text is compared.
        assertTrue(help.getString().startsWith("Der n\u00e4chste Track-Punkt wird sp\u00e4testens aufgezeichnet"));
    }
}
