/*
 * Changes "record intervall meters" through its text item in settings group 2 and then resets it,
 * checking the stored value after each step. The new text reaches the viewer through
 * onItemStateChanged, as an edit in the form would. The reset asks for confirmation, which is
 * answered Yes, and the value goes back to 30.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.Dialogs;
import unnamed.GuiMaster;
import unnamed.Settings2;
import unnamed.TextPropertyItem;

/** A setting changed through its item in the viewer's form, then reset to its registered default. */
@RunWith(MidpRunner.class)
public class PropertyEditResetTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    @Test
    public void editedSettingResetsToDefault() throws Exception {
        NavBrowser app = AppStart.start().get();
        PropertyViewerMe viewer = new PropertyViewerMe();
        viewer.reloadProperties();
        viewer.showGroupById(2);
        AppStart.run(app, 5);
        Form form = (Form) GuiMaster.getDisplay().getCurrent();
        TextPropertyItem item = null;
        for (int i = 0; i < form.size(); i++) {
            if ("Trackpunkt alle XX Meter".equals(form.a(i).getLabel())) item = (TextPropertyItem) form.a(i);
        }
        item.setString("45");
        viewer.onItemStateChanged(item);
        assertEquals("45", Settings2.getInstance().get("record intervall meters"));

        item.onItemCommand(PropertyViewerMe.getResetCommand(), item);
        AppStart.run(app, 5);
        Alert confirm = (Alert) GuiMaster.getDisplay().getActiveView();
        Alert.c(confirm).commandAction(Dialogs.btnYes, confirm);
        // This run is longer than the earlier ones, so the confirmed reset has time to finish
        // before the value is read.
        AppStart.run(app, 15);
        assertEquals("30", Settings2.getInstance().get("record intervall meters"));
    }
}
