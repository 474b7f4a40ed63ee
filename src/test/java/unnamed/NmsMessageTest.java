package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gps.GpsReceiverTest;
import fendelor.location.CoordinateDialog;
import fendelor.nms.NmsManagementDialog;

/** A received NMS SMS is stored in the nms folder and read back with its text and position; "Karte zeigen" shows it on the map. */
@RunWith(MidpRunner.class)
public class NmsMessageTest {
    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    /** A data SMS to the NMS port from +4366012345 with that text and position, as the phone hands it to the app. */
    private static void receive(NavBrowser app, String message, GeoPoint2 at) throws Exception {
        // The body is the text as NmsMessage serializes it. Its length goes into the single last
        // header byte, so the serialized text must stay below 256 bytes.
        byte[] text = new NmsMessage(1, null, null, message, at).serialize(false, true).getBytes("US-ASCII");
        // SMS-DELIVER from +4366012345, 8-bit data (a data SMS to the NMS port).
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(new byte[] { 0x00, 0x04, 0x0A, (byte) 0x91, 0x34, 0x66, 0x10, 0x32, 0x54, 0x00, 0x04,
                0x62, 0x21, 0x31, 0x41, 0x00, 0x00, 0x00, (byte) text.length });
        pdu.write(text);
        android.content.Intent intent = new android.content.Intent("android.intent.action.DATA_SMS_RECEIVED");
        // "pdus" holds an array of raw PDUs, as in Android's SMS broadcasts; this message fits in
        // one.
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        // The intent is handed to PushRegistry directly, as the system broadcast would reach the
        // app.
        new javax.microedition.io.PushRegistry().onReceive(app, intent);
    }

    @Test
    public void receivedNmsIsStoredInTheNmsFolder() throws Exception {
        NavBrowser app = AppStart.start().get();
        receive(app, "Hilfe am Grat", new GeoPoint2(47.2083, 11.3708, 545f));

        // The message is looked up by its text, not by its place in the folder.
        NmsMessage[] stored = NmsMessage.loadAll();
        NmsMessage got = null;
        for (NmsMessage m : stored) {
            if ("Hilfe am Grat".equals(m.getMessage())) got = m;
        }
        assertNotNull(got);
        // Compared within 1/1000 degree, not exactly, after the round trip through text.
        assertEquals(47.2083, got.getLocation().getLatitude(), 1e-3);
        assertEquals("+4366012345", got.getAddress());
    }

    /** The map's surface shows a point's symbol at the centre (it stands on the point) and the info line its text. */
    static void assertShown(NavBrowser app, String text) {
        Bitmap b = MapView2DTest.surface(app, (MapLayer2D) NavBrowser.getCurrentMapView(app));
        // The pixel at (5,5) gives the bare tile colour; the other is sampled just above the
        // centre, where the point's symbol is drawn.
        int tile = b.getPixel(5, 5), poi = b.getPixel(b.getWidth() / 2, b.getHeight() / 2 - 17);
        // A summed channel difference above 20 means something other than the tile covers that
        // pixel.
        assertTrue(Math.abs(Color.red(poi) - Color.red(tile)) + Math.abs(Color.green(poi) - Color.green(tile)) + Math.abs(Color.blue(poi) - Color.blue(tile)) > 20);
        String shown = String.join(" ", NavBrowser.getMapScreen(app).getLabels(1));
        // Only the start up to " (" is checked; what follows the bracket may vary.
        assertTrue(shown, shown.startsWith(text + " ("));
    }

    /** A waypoint added at the map centre, then a received message's "Karte zeigen" in the NMS list: each gets its symbol on the map and its text in the info line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWaypointAndAReceivedMessageAreShownOnTheMap() throws Exception {
        NavBrowser app = OpenTrackTest.startWithMap();
        TrackManagementDialog.addWaypoint(); // "Wegpunkt hinzufügen" at the map centre
        AppStart.run(app, 5);
        CoordinateDialog add = (CoordinateDialog) GuiMaster.getDisplay().getCurrent();
        add.commandAction(CoordinateDialog.okCommand, add);
        AppStart.run(app, 10);
        assertShown(app, "Wegpunkt 1");

        receive(app, "Wir warten beim Lift", new GeoPoint2(47.25, 11.25, 545f));
        NmsManagementDialog list = NmsManagementDialog.getInstance();
        list.showMainList();
        // The list is filled in the background; a row can only be selected once it has items.
        AppStart.await(app, () -> NmsManagementDialog.getItems(list) != null && list.size() > 0);
        // Row 0 is selected, because "Karte zeigen" acts on the selected message.
        javax.microedition.lcdui.List.a(list, 0);
        list.commandAction(new Segment("Karte zeigen", 4, 2), list);
        AppStart.await(app, () -> GuiMaster.getDisplay().getCurrent() == GuiMaster.getInstance().canvas);
        AppStart.run(app, 20);
        // The view is centred on the message's position, within 0.002 degree (2 pixels at 1/1000
        // degree a pixel).
        assertEquals(47.25, NavBrowser.getCurrentMapView(app).getCenter().getLatitude(), 0.002);
        assertShown(app, "Wir warten beim Lift");
    }
}
