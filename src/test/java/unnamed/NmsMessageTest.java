package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.gps.GpsReceiverTest;

/** A received NMS SMS is stored in the nms folder and read back with its text and position. */
@RunWith(MidpRunner.class)
public class NmsMessageTest {
    @Test
    public void receivedNmsIsStoredInTheNmsFolder() throws Exception {
        fendelor.apps.navBrowser.NavBrowser app = AppStart.start().get();
        byte[] text = new NmsMessage(1, null, null, "Hilfe am Grat", new GeoPoint2(47.2083, 11.3708, 545f))
                .serialize(false, true).getBytes("US-ASCII");
        // SMS-DELIVER from +4366012345, 8-bit data (a data SMS to the NMS port).
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(new byte[] { 0x00, 0x04, 0x0A, (byte) 0x91, 0x34, 0x66, 0x10, 0x32, 0x54, 0x00, 0x04,
                0x62, 0x21, 0x31, 0x41, 0x00, 0x00, 0x00, (byte) text.length });
        pdu.write(text);
        android.content.Intent intent = new android.content.Intent("android.intent.action.DATA_SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        new javax.microedition.io.PushRegistry().onReceive(app, intent);

        NmsMessage[] stored = NmsMessage.loadAll();
        NmsMessage got = null;
        for (NmsMessage m : stored) {
            if ("Hilfe am Grat".equals(m.getMessage())) got = m;
        }
        assertNotNull(got);
        assertEquals(47.2083, got.getLocation().getLatitude(), 1e-3);
        assertEquals("+4366012345", got.getAddress());
    }
}
