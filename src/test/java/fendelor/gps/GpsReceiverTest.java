package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.FrameListener;
import unnamed.LocationFix;
import unnamed.LocationProvider;
import unnamed.Settings2;

/** The stored Bluetooth reader connects, reads NMEA and hands the fix with its position to the listeners. */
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
        feed.setDaemon(true);
        feed.start();
    }

    public static BlockingQueue<LocationFix> listen(LocationProvider gps) {
        BlockingQueue<LocationFix> fixes = new ArrayBlockingQueue<>(100);
        gps.addFrameListener(new FrameListener() {
            public void onLocationUpdate(LocationProvider source, LocationFix fix) {
                if (fix != null && fix.isValid()) fixes.offer(fix);
            }

            public int getPriority() {
                return 0;
            }
        });
        return fixes;
    }

    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
    }

    @Test
    public void storedReaderDeliversFixToFrameListener() throws Exception {
        NavBrowser app = AppStart.start().get();
        try (ServerSocket server = new ServerSocket(0)) {
            feed(server, nmea("GPGGA,120000.00,4712.500,N,01122.250,E,1,08,0.9,545.4,M,46.9,M,,"),
                    nmea("GPRMC,120000.00,A,4712.500,N,01122.250,E,5.0,90.0,131226,,,A"));

            // GPS source 1 (Bluetooth) with the reader chosen before; the GPS menu then connects.
            Settings2.getInstance().set("gpsreader", "unnamed.BtGpsReader@socket://127.0.0.1:" + server.getLocalPort());
            LocationProvider gps = LocationProvider.createProvider(1);
            BlockingQueue<LocationFix> fixes = listen(gps);
            gps.startWithPriority(2);
            try {
                LocationFix fix = fixes.poll(10, TimeUnit.SECONDS);
                assertNotNull(fix);
                assertEquals(47.208333, fix.getPosition().getLatitude(), 1e-5);
                assertEquals(11.370833, fix.getPosition().getLongitude(), 1e-5);
                assertEquals(1, gps.getCurrentState());
            } finally {
                LocationProvider.reset();
            }
        }
    }
}
