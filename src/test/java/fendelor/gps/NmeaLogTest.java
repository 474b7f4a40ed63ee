/*
 * Checks that, with the "Nmea Log" setting on, an NMEA sentence served over a local TCP socket to
 * the GPS reader ends up in nmea.txt under the app path. The setting is switched on and the reader
 * is pointed at the socket before the provider is created and started. The test then waits for a
 * location, gives the logger a moment, resets the provider and searches the file for the sentence.
 */
package fendelor.gps;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.LocationProvider;
import unnamed.Settings2;

/** The setting "Nmea Log" writes the NMEA lines the GPS sends into nmea.txt in the app folder. */
@RunWith(MidpRunner.class)
public class NmeaLogTest {
    @After
    public void tearDown() throws Exception {
        AppStart.stop();
    }

    @Test
    public void nmeaLinesGoToNmeaTxt() throws Exception {
        NavBrowser app = AppStart.start().get();
        Settings2.getInstance().set("Nmea Log", "true");
        File log = new File(new URI(NavBrowser.getStorageDir(app).getAppPath() + "nmea.txt"));
        String gga = GpsReceiverTest.nmea("GPGGA,120000.00,4712.500,N,01122.250,E,1,08,0.9,545.4,M,46.9,M,,");
        // Port 0 lets the system pick a free port, which getLocalPort then puts into the reader's
        // URL.
        try (ServerSocket server = new ServerSocket(0)) {
            GpsReceiverTest.feed(server, gga);
            Settings2.getInstance().set("gpsreader", "unnamed.BtGpsReader@socket://127.0.0.1:" + server.getLocalPort());
            LocationProvider gps = LocationProvider.createProvider(1);
            try {
                gps.startWithPriority(2);
                // The poll result is ignored, so after at most 10 seconds the file check alone
                // decides.
                GpsReceiverTest.listen(gps).poll(10, TimeUnit.SECONDS);
                Thread.sleep(500);
            } finally {
                // Reset in finally so that a failed start doesn't leave the provider running for
                // later tests.
                LocationProvider.reset();
            }
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.US_ASCII);
        // Trimmed because the sentence may carry line endings; on failure the whole file text is
        // the message.
        assertTrue(text, text.contains(gga.trim()));
    }
}
