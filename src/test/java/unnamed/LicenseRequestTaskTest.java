package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.AppStart;
import stubs.StandInServer;

/** A licence request goes to the licence server; the stand-in refuses it and nothing is unlocked. */
@RunWith(MidpRunner.class)
public class LicenseRequestTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusedRequestUnlocksNothing() throws Exception {
        StandInServer server = new StandInServer(folder.getRoot());
        try {
            // Set before the task starts so that the request goes to the local StandInServer.
            Settings2.getInstance().set("server", server.url());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the device id comes from Bluetooth
            AppStart.splash();
            LicenseRequestTask task = new LicenseRequestTask();
            task.start();
            // There is no timeout: if the task never stops, the test hangs. Without idling the
            // main looper, the adapter call never runs.
            while (task.isRunning()) { // the Bluetooth adapter is fetched on the UI thread
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // error must be set here; a null error fails with a NullPointerException.
            assertEquals("HTTP response code: 403", task.error.getMessage());
            assertFalse(LicenseManager.getInstance().hasFullLicense());
            assertFalse(LicenseManager.getInstance().hasTourLicense());
        } finally {
            server.stop();
        }
    }
}
