package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.gps.GpsReceiverTest;
import unnamed.GeoPoint2;
import unnamed.NmsMessage;

/** A position message goes out as a data SMS to the NMS port and carries the position and the text. */
@RunWith(MidpRunner.class)
public class NmsManagerTest {
    @Test
    public void positionMessageGoesOutAsSmsToPort7500() throws Exception {
        AppStart.start().get();
        assertNotNull(NmsManager.getInstance());
        NmsManager.getInstance().openConnection();
        GeoPoint2 here = new GeoPoint2(47.2083, 11.3708, 545f);
        new NmsMessage(1, "Anna", "06601234567", "Treffpunkt Gipfel", here).send();

        ShadowSmsManager.DataMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("06601234567", sent.getDestinationAddress());
        assertEquals(7500, sent.getDestinationPort());
        NmsMessage back = new NmsMessage(new String(sent.getData()));
        assertEquals("Treffpunkt Gipfel", back.getMessage());
        assertEquals(47.2083, back.getLocation().getLatitude(), 1e-3);
        assertEquals(11.3708, back.getLocation().getLongitude(), 1e-3);
        assertTrue(back.getLocation().isValid());
    }
}
