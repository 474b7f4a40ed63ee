package javax.microedition.io.socket;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;

import javax.microedition.io.StreamConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** An NMEA feed on this machine (socket://:port) stands in for a Bluetooth GPS receiver. */
@RunWith(MidpRunner.class)
public class ServerSocketConnectionTest {
    @Test
    public void clientReadsTheLinesTheServerSends() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ServerSocketConnection server = new ServerSocketConnection(port);
        Thread feed = new Thread(() -> {
            try {
                javax.microedition.io.SocketConnection client = server.acceptAndOpen();
                OutputStream out = client.a();
                out.write("$GPGGA,120000,4717.0,N,00833.0,E,1,08,0.9,420.0,M,,M,,*47\r\n".getBytes());
                out.flush();
                client.d();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        feed.start();

        StreamConnection reader = new SocketConnection("127.0.0.1", port);
        BufferedReader in = new BufferedReader(new InputStreamReader(reader.openInputStream()));
        assertEquals("$GPGGA,120000,4717.0,N,00833.0,E,1,08,0.9,420.0,M,,M,,*47", in.readLine());
        reader.close();
        feed.join();
        server.close();
    }
}
