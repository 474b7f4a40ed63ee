package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.ChoiceList;
import unnamed.GeoPoint2;
import unnamed.GuiMaster;
import unnamed.OpenTrackTest;
import unnamed.NmsMessage;
import unnamed.Segment;

/** NMS: a position message goes out as a data SMS to the NMS port; contacts, several recipients and templates from the NMS menu. */
@RunWith(MidpRunner.class)
@Config(shadows = NmsManagerTest.SmsLog.class)
public class NmsManagerTest {
    /** Robolectric's SmsManager shadow, also noting every data SMS's destination (the shadow keeps only the last). */
    @Implements(SmsManager.class)
    public static class SmsLog extends ShadowSmsManager {
        /**
         * Static, so the shadow instance Robolectric creates and the test read one list; it
         * outlives each test and is cleared in setUp.
         */
        static final java.util.List<String> to = new ArrayList<>();

        @Implementation
        @Override
        protected void sendDataMessage(String dest, String sc, short port, byte[] data, PendingIntent sent, PendingIntent delivered) {
            // The destination is noted before the call is passed on, so the shadow still keeps its
            // own record of the last message.
            to.add(dest);
            super.sendDataMessage(dest, sc, port, data, sent, delivered);
        }
    }

    /** The phone's contacts: Anna, Bert and Cleo, each with a name and a number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and every row below holds eight values;
            // MatrixCursor rejects a row whose length differs from the column count.
            MatrixCursor rows = new MatrixCursor(columns);
            // Selection, arguments and sort order are ignored: every query returns all three
            // people, always in this order.
            String[][] people = { { "Anna", "0660111" }, { "Bert", "0660222" }, { "Cleo", "0660333" } };
            for (int i = 0; i < people.length; i++) {
                // Each person gives two rows with the same contact id i, a name row and a phone
                // row, with the MIME type in the second column and the value in the third.
                rows.addRow(new Object[] { i, StructuredName.CONTENT_ITEM_TYPE, people[i][0], null, null, null, null, null });
                rows.addRow(new Object[] { i, Phone.CONTENT_ITEM_TYPE, people[i][1], null, null, null, null, null });
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The contacts are on the phone before the app starts (the app keeps the list it read once). */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The log is static, so without this an earlier test's destinations would count toward
        // this test's three.
        SmsLog.to.clear();
    }

    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    /** Taps the entry of the NMS menu at that index. */
    private static void nmsMenu(NavBrowser app, int index) {
        // Item 5 of the map screen's menu bar is taken as the NMS menu; this index must follow any
        // change to the menu bar's entries.
        ChoiceList menu = (ChoiceList) NavBrowser.getMapScreen(app).getMenuBar().getItem(5).getAttached();
        menu.selectItem(index, true);
        menu.handleEvent(true, menu.getSelectedItem(), index);
    }

    /**
     * Fires every command on the form whose label equals the given one, through the form's own
     * listener; an absent label does nothing.
     */
    private static void command(Form form, String label) {
        for (Object c : Form.d(form)) {
            if (label.equals(c.toString())) Form.b(form).commandAction((Segment) c, form);
        }
    }

    @Test
    public void positionMessageGoesOutAsSmsToPort7500() throws Exception {
        AppStart.start().get();
        assertNotNull(NmsManager.getInstance());
        NmsManager.getInstance().openConnection();
        GeoPoint2 here = new GeoPoint2(47.2083, 11.3708, 545f);
        new NmsMessage(1, "Anna", "06601234567", "Treffpunkt Gipfel", here).send();

        // The tolerance of 1e-3 degrees, about 110 m of latitude, allows the coordinates to be
        // shortened in the message text.
        ShadowSmsManager.DataMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("06601234567", sent.getDestinationAddress());
        assertEquals(7500, sent.getDestinationPort());
        // The payload is decoded with the platform charset; the message text here is ASCII only.
        NmsMessage back = new NmsMessage(new String(sent.getData()));
        assertEquals("Treffpunkt Gipfel", back.getMessage());
        assertEquals(47.2083, back.getLocation().getLatitude(), 1e-3);
        assertEquals(11.3708, back.getLocation().getLongitude(), 1e-3);
        assertTrue(back.getLocation().isValid());
    }

    /** "Position versenden", "Adressen": the list shows every contact; all three marked, "Senden" sends three SMS. */
    @Test
    public void thePositionGoesToThreeMarkedContacts() throws Exception {
        NavBrowser app = OpenTrackTest.startWithMap();
        nmsMenu(app, 1); // "Position versenden"
        AppStart.run(app, 5);
        NmsSendDialog send = (NmsSendDialog) GuiMaster.getDisplay().getCurrent();
        // The number field's item command is fired directly, with a null command.
        NmsSendDialog.getNumberField(send).getCommandListener().onItemCommand(null, NmsSendDialog.getNumberField(send)); // "Adressen"
        // The contacts dialog appears later, so the test waits for it rather than running a fixed
        // number of rounds.
        AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() instanceof NmsAdrSearchDialog);
        NmsAdrSearchDialog contacts = (NmsAdrSearchDialog) GuiMaster.getDisplay().getCurrent();
        AppStart.run(app, 5);
        assertEquals(3, contacts.size());
        ListView rows = (ListView) List.n(contacts);
        // Rows 0 to 2 are each clicked once, marking all three contacts.
        for (int i = 0; i < 3; i++) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        // Leaving by the back command carries the marked numbers over to the send form.
        contacts.commandAction(NmsAdrSearchDialog.getBackCommand(), contacts);
        AppStart.run(app, 5);

        command(send, "Senden");
        // Sending finishes off the test thread, so the test waits for three logged destinations;
        // they come in the provider's row order.
        AppStart.await(app, () -> SmsLog.to.size() == 3);
        assertEquals("[0660111, 0660222, 0660333]", SmsLog.to.toString());
    }

    /** "Hilferuf erstellen" from the NMS menu, with "Als Hilferuf" ticked. */
    private static NmsSendDialog distressForm(NavBrowser app) throws Exception {
        nmsMenu(app, 0); // "Hilferuf erstellen"
        AppStart.run(app, 5);
        NmsSendDialog form = (NmsSendDialog) GuiMaster.getDisplay().getCurrent();
        ViewGroup help = NmsSendDialog.getHelpGroup(form);
        for (int i = 0; i < help.getChildCount(); i++) {
            // Every CheckBox in the help group is clicked once, so the group must hold only the
            // "Als Hilferuf" box.
            if (help.getChildAt(i) instanceof CheckBox) help.getChildAt(i).performClick(); // "Als Hilferuf"
        }
        return form;
    }

    /** The form saved as a template with the given text, then that template chosen from the NMS menu: the text of the send form it opens. */
    private static String savedAndChosen(NavBrowser app, NmsSendDialog form, String text) throws Exception {
        NmsSendDialog.getMessageField(form).setString(text);
        command(form, "Speichern");
        AppStart.run(app, 10);

        // After saving, entry 0 opens the saved template instead of "Hilferuf erstellen".
        nmsMenu(app, 0); // the template
        AppStart.run(app, 5);
        // The text is read from whichever send form is current, not from the form passed in.
        return NmsSendDialog.getMessageField(NmsSendDialog.getInstance()).getString();
    }

    /** "Hilferuf erstellen" saves a template with its own text; chosen from the NMS menu, the send form keeps that text. */
    @Test
    public void aChosenTemplateKeepsItsText() throws Exception {
        NavBrowser app = OpenTrackTest.startWithMap();
        NmsSendDialog form = distressForm(app);
        // Ticking "Als Hilferuf" fills the message field with "Hilferuf".
        assertEquals("Hilferuf", NmsSendDialog.getMessageField(form).getString());
        assertEquals("Notfall am Gipfel", savedAndChosen(app, form, "Notfall am Gipfel"));
    }

    /** A distress template with three template texts, the first holding a comma: chosen from the NMS menu, the send form opens with its text. */
    @Test
    public void aTemplateWithACommaInItsTextOpens() throws Exception {
        NavBrowser app = OpenTrackTest.startWithMap();
        NmsSendDialog form = distressForm(app);
        AppStart.run(app, 5);
        String[] texts = { "Knie, verletzt", "Gipfelkreuz", "Nebel" };
        for (int i = 0; i < form.size(); i++) {
            for (int t = 0; t < texts.length; t++) {
                // Template labels count from 1, hence t + 1: "1.Textvorlage:" gets texts[0].
                if (form.a(i) instanceof TextField && ((t + 1) + ".Textvorlage:").equals(((TextField) form.a(i)).getLabel())) {
                    ((TextField) form.a(i)).setString(texts[t]);
                }
            }
        }
        assertEquals("Notfall am Gipfel", savedAndChosen(app, form, "Notfall am Gipfel"));
    }
}
