package fendelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/** The Einstellungen list, picked from the main menu, shows each row's title beside its description at a normal height. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRowsTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    @Test
    public void rowsShowTitleAndDescription() throws Exception {
        NavBrowser app = AppStart.start().get();
        ChoiceList menu = (ChoiceList) app.getPrimaryStore();
        menu.handleEvent(true, menu.findItem("Einstellungen"), 0);
        AppStart.run(app, 20);
        PropertyViewerMe viewer = (PropertyViewerMe) GuiMaster.getDisplay().getCurrent();
        ListView rows = (ListView) List.n(viewer);
        int screen = app.getWindow().getDecorView().getHeight();
        assertTrue(rows.getChildCount() > 2);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.text);
            TextView text = (TextView) row.findViewById(R.id.text2);
            assertEquals(viewer.getString(i), title.getText().toString());
            assertTrue(title.getWidth() > 0 && text.getWidth() > 0 && text.getText().length() > 0);
            assertTrue(row.getHeight() < screen / 4);
        }
    }
}
