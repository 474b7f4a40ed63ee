package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Parcel;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.BluetoothHelper;
import unnamed.FrameListener;
import unnamed.GuiMaster;
import unnamed.LocationFix;
import unnamed.LocationProvider;
import unnamed.Settings2;

/** Bluetooth GPS chosen in the settings: the device search, the receiver's NMEA with its precision, the stored receiver used again; the stored reader hands the fix with its position to the listeners. */
@RunWith(MidpRunner.class)
public class GpsReceiverTest {
    /** An NMEA receiver on this machine: the lines, four times a second, to the first client. */
    static void feed(ServerSocket server, String... lines) {
        Thread feed = new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                for (int i = 0; i < 50; i++) {
                    for (String line : lines) out.write(line.getBytes("US-ASCII"));
                    out.flush();
                    Thread.sleep(250);
                }
            } catch (Exception e) {
                // the receiver closed the link
            }
        });
        // Daemon threads, so a feed still waiting in accept does not keep the JVM alive after the
        // test.
        feed.setDaemon(true);
        feed.start();
    }

    public static BlockingQueue<LocationFix> listen(LocationProvider gps) {
        // Capacity 100; offer drops fixes once the queue is full instead of blocking the
        // provider's thread.
        BlockingQueue<LocationFix> fixes = new ArrayBlockingQueue<>(100);
        gps.addFrameListener(new FrameListener() {
            public void onLocationUpdate(LocationProvider source, LocationFix fix) {
                // Null and invalid fixes are skipped, so a poll returns only a usable position.
                if (fix != null && fix.isValid()) fixes.offer(fix);
            }

            public int getPriority() {
                return 0;
            }
        });
        return fixes;
    }

    static String nmea(String body) {
        // The NMEA checksum is the XOR of every character of the body, written as two uppercase
        // hex digits between '*' and CRLF; body "A" (0x41) gives "$A*41\r\n".
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
    }

    /** The Bluetooth socket the receiver reads (Robolectric's: what its feeder gets is read), once it is connected. */
    private static BluetoothSocket socketOf(LocationProvider gps) throws Exception {
        Object o = null;
        // Up to 100 tries, each followed by 5 app rounds. Each try starts again from gps and
        // follows reader, then connection, then socket; a null at any step stays null to the end
        // of that try. If no try gets through, null is returned.
        for (int i = 0; i < 100 && o == null; i++) {
            o = gps;
            for (String[] f : new String[][] {{"unnamed.GpsReceiver2", "reader"}, {"unnamed.BtGpsReader", "connection"},
                    {"javax.microedition.io.BtConnection", "socket"}}) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                o = o == null ? null : field.get(o);
            }
            AppStart.run(NavBrowser.instance, 5);
        }
        return (BluetoothSocket) o;
    }

    /** The receiver's serial port carries what the NMEA feed on this machine sends. */
    private static void pump(ServerSocket server, BluetoothSocket receiver) {
        Thread pump = new Thread(() -> {
            // Connects to the server as a client, which takes one feed thread's accept, and copies
            // every byte into the socket's feeder until the feed ends.
            try (Socket s = new Socket("127.0.0.1", server.getLocalPort()); OutputStream out = shadowOf(receiver).getInputStreamFeeder()) {
                s.getInputStream().transferTo(out);
            } catch (Exception e) {
                // the feed or the receiver ended
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    @Test
    public void bluetoothGpsChosenInTheSettingsSearchesOnceAndReadsTheReceiver() throws Exception {
        // Cleared so this test's adapter is the one in use.
        BluetoothHelper.instance = null; // an earlier test's, holding that test's adapter
        ActivityController<NavBrowser> first = AppStart.start();
        // Both settings are written during the first run, and the app is exited and started again
        // so the new start reads them.
        Settings2.getInstance().set("gps source", "1"); // "GPS Quelle": Bluetooth_GPS, used from the next start
        Settings2.getInstance().set("gpsreader", ""); // no receiver chosen yet (the settings outlive a test)
        AppStart.exit(first);
        NavBrowser app = AppStart.splash();
        AppStart.run(app, 40);
        LocationProvider gps = NavBrowser.getGpsManager(app);
        assertTrue(gps instanceof GpsReceiver);
        BlockingQueue<LocationFix> fixes = listen(gps);

        GpsManagementDialog.clearInstance();
        GpsManagementTest.choose(GpsManagementTest.open(app), "Verbinden");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits up to 500 rounds for the device search to begin.
        for (int i = 0; i < 500 && !adapter.isDiscovering(); i++) AppStart.run(app, 1);
        assertTrue(adapter.isDiscovering()); // the device search: one receiver answers
        BluetoothDevice receiver = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device class is written into a Parcel and read back as a BluetoothClass;
        // setDataPosition(0) rewinds the Parcel so createFromParcel reads the int just written.
        Parcel deviceClass = Parcel.obtain();
        deviceClass.writeInt(BluetoothClass.Device.Major.MISC);
        deviceClass.setDataPosition(0);
        shadowOf(receiver).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(deviceClass));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, receiver));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Ends the shadow adapter's discovery flag; the assertFalse after the second "Verbinden"
        // depends on it being off.
        adapter.cancelDiscovery();
        List devices = null;
        // Polls for up to 100 rounds until a List becomes the current screen.
        for (int i = 0; i < 100 && devices == null; i++) {
            AppStart.run(app, 1);
            if (GuiMaster.getDisplay().getCurrent() instanceof List) devices = (List) GuiMaster.getDisplay().getCurrent();
        }
        assertEquals("Bitte w\u00e4hle ein GPS Ger\u00e4t", devices.getTitle());
        // The command List.j gives for the list is sent to the listener List.e gives for it,
        // selecting the one found device.
        List.e(devices).commandAction(List.j(devices), devices); // "Auswahl"

        try (ServerSocket server = new ServerSocket(0)) {
            // One feed thread for each connection: the first "Verbinden" and the reconnect each
            // open one client through pump.
            for (int connection = 0; connection < 2; connection++) {
                feed(server, nmea("GPGGA,120000.00,4712.500,N,01122.250,E,1,08,0.9,545.4,M,46.9,M,,"),
                        nmea("GPRMC,120000.00,A,4712.500,N,01122.250,E,5.0,90.0,131226,,,A"));
            }
            pump(server, socketOf(gps));
            LocationFix fix = fixes.poll(10, TimeUnit.SECONDS);
            assertNotNull(fix);
            // 4712.500,N is 47 degrees 12.5 minutes: 47 + 12.5 / 60 = 47.208333.
            assertEquals(47.208333, fix.getPosition().getLatitude(), 1e-5);
            // The GGA line carries 0.9 in its HDOP field, which becomes the accuracy; 90.0 is the
            // course field of the RMC line.
            assertEquals(0.9f, fix.getAccuracy(), 1e-4); // the receiver's HDOP, not 90
            GpsManagementTest.choose(GpsManagementTest.open(app), "Trennen");
            String stored = Settings2.getInstance().get("gpsreader");
            assertEquals("unnamed.BtGpsReader@btspp://00:11:22:33:44:55;uuid=00001101-0000-1000-8000-00805f9b34fb", stored);

            // Verbinden again: the stored receiver, no second search
            fixes.clear();
            GpsManagementTest.choose(GpsManagementTest.open(app), "Verbinden");
            pump(server, socketOf(gps));
            assertNotNull(fixes.poll(10, TimeUnit.SECONDS));
            // The reconnect uses the stored receiver, so discovery stays off and the setting is
            // unchanged.
            assertFalse(adapter.isDiscovering());
            assertEquals(stored, Settings2.getInstance().get("gpsreader"));
            GpsManagementTest.choose(GpsManagementTest.open(app), "Trennen");
        }
    }

    @Test
    public void storedReaderDeliversFixToFrameListener() throws Exception {
        NavBrowser app = AppStart.start().get();
        try (ServerSocket server = new ServerSocket(0)) {
            feed(server, nmea("GPGGA,120000.00,4712.500,N,01122.250,E,1,08,0.9,545.4,M,46.9,M,,"),
                    nmea("GPRMC,120000.00,A,4712.500,N,01122.250,E,5.0,90.0,131226,,,A"));

            // GPS source 1 (Bluetooth) with the reader chosen before; the GPS menu then connects.
            Settings2.getInstance().set("gpsreader", "unnamed.BtGpsReader@socket://127.0.0.1:" + server.getLocalPort());
            // Source 1 together with the socket URL makes the reader connect straight to the
            // server, without a Bluetooth search.
            LocationProvider gps = LocationProvider.createProvider(1);
            BlockingQueue<LocationFix> fixes = listen(gps);
            gps.startWithPriority(2);
            try {
                LocationFix fix = fixes.poll(10, TimeUnit.SECONDS);
                assertNotNull(fix);
                assertEquals(47.208333, fix.getPosition().getLatitude(), 1e-5);
                // 01122.250,E gives 11 + 22.25 / 60 = 11.370833.
                assertEquals(11.370833, fix.getPosition().getLongitude(), 1e-5);
                assertEquals(1, gps.getCurrentState());
            } finally {
                // In finally, so the reset runs even when an assertion fails.
                LocationProvider.reset();
            }
        }
    }

    @Test
    public void silentReceiverIsDisconnectedAtOnce() throws Exception {
        AppStart.start().get();
        try (ServerSocket server = new ServerSocket(0)) {
            Settings2.getInstance().set("gpsreader", "unnamed.BtGpsReader@socket://127.0.0.1:" + server.getLocalPort());
            LocationProvider gps = LocationProvider.createProvider(1);
            gps.startWithPriority(2);
            // The reader's connection is accepted, but nothing is ever sent on it.
            try (Socket receiver = server.accept()) { // connected, but the receiver sends nothing
                Thread.sleep(500);
                // stop runs on its own thread and is given 5 s; if it is still running after that,
                // the test fails.
                Thread stop = new Thread(gps::stop);
                stop.start();
                stop.join(5000);
                assertFalse(stop.isAlive());
            } finally {
                LocationProvider.reset();
            }
        }
    }

    @Test
    public void cutOffSentenceKeepsTheReceiverConnected() throws Exception {
        AppStart.start().get();
        try (ServerSocket server = new ServerSocket(0)) {
            // the RMC line lost the last digit of its checksum
            feed(server, nmea("GPGGA,120000.00,4712.500,N,01122.250,E,1,08,0.9,545.4,M,46.9,M,,"),
                    "$GPRMC,120000.00,A,4712.500,N,01122.250,E,5.0,90.0,131226,,,A*4\r\n");
            Settings2.getInstance().set("gpsreader", "unnamed.BtGpsReader@socket://127.0.0.1:" + server.getLocalPort());
            LocationProvider gps = LocationProvider.createProvider(1);
            BlockingQueue<LocationFix> fixes = listen(gps);
            gps.startWithPriority(2);
            try {
                // The RMC line fails its checksum in every batch, yet four fixes must still
                // arrive, each within 5 s.
                for (int i = 0; i < 4; i++) assertNotNull(fixes.poll(5, TimeUnit.SECONDS));
            } finally {
                LocationProvider.reset();
            }
        }
    }
}
