package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.socket.ServerSocketConnection;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;

/** socket:// URLs: an NMEA feed on this machine stands in for a Bluetooth GPS receiver. */
@RunWith(MidpRunner.class)
public class ConnectionFactoryTest {
    @Test
    public void socketUrlsOpenAServerAndAClientOnThisMachine() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the probe is closed again so the server can
        // bind that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ServerSocketConnection server = (ServerSocketConnection) ConnectionFactory.openConnection("socket://:" + port);
        Thread feed = new Thread(() -> {
            try {
                SocketConnection client = server.acceptAndOpen();
                OutputStream out = client.a();
                out.write("$GPGGA,120000,4717.0,N,00833.0,E,1,08,0.9,420.0,M,,M,,*47\r\n".getBytes());
                out.flush();
                client.d();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        feed.start();

        StreamConnection reader = (StreamConnection) ConnectionFactory.openConnection("socket://127.0.0.1:" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(reader.openInputStream()));
        // readLine drops the "\r\n" the feed writes.
        assertEquals("$GPGGA,120000,4717.0,N,00833.0,E,1,08,0.9,420.0,M,,M,,*47", in.readLine());
        reader.close();
        feed.join();
        server.close();
        // btspp URLs give null here instead of a connection.
        assertNull(ConnectionFactory.openConnection("btspp://0011223344;name=gps"));
    }
}
