/*
 * Maps a URL to a Loadable connection by its scheme prefix, checked in a fixed order, and can
 * rewrite a URL onto a configured server. The one-argument openConnection opens files and HTTP for
 * reading and can also create server sockets and Bluetooth links. The mode overloads hand the mode
 * to HTTP and file connections and always make client sockets. A URL that matches no branch that
 * creates a connection yields null, not an exception.
 */
package unnamed;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.microedition.io.BtConnection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.http.HttpConnection;
import javax.microedition.io.socket.ServerSocketConnection;
import javax.microedition.io.socket.SocketConnection;
import javax.wireless.messaging.MessageConnection;

public class ConnectionFactory {

    private ConnectionFactory(){}

    /**
     * A server address of the code with scheme, host and port put to the setting "server" (such as
     * "http://127.0.0.1:8080", a stand-in on this machine) when that is set; else unchanged.
     */
    public static String toServer(String url) {
        String server = Settings2.getInstance().get("server");
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server == null ? url : server + (path < 0 ? "" : url.substring(path));
    }
    public static Loadable openConnection(String url) throws IOException {

        Loadable conn = null;

        // The checks use startsWith, so "https" URLs also take the http branch.
        if (url.startsWith("file"))
            conn = new FileConnection(url, false);
        else if (url.startsWith("http"))
            conn = new HttpConnection().open(url, Connector.READ, true);
        else if (url.startsWith("socket://")) {
            String host;
            int port = 80;
            String server = url.substring("socket://".length());
            int idx = server.indexOf(":");
            if (idx >= 0) {
                // A non-numeric port makes Integer.valueOf throw NumberFormatException, which is
                // not caught here.
                port = Integer.valueOf(server.substring(idx + 1));
                host = server.substring(0, idx);
            } else host = server;

            host = host.trim(); //vorsicht: leere host ist gültig

            conn = host.length() == 0 ? new ServerSocketConnection(port) : new SocketConnection(host, port);
        } else if (url.startsWith("sms")) {
            conn = new MessageConnection();
        } else if (url.startsWith("datagram")) {
        } else if (url.startsWith("btspp")) {
            StringTokenizer st = new StringTokenizer(url, ";");
            String mac = null;
            String name = null;
            String uuid = null;
            while (st.hasMoreTokens()) {
                String current = st.nextToken();
                if (current.startsWith("btspp://")) {
                    mac = current.substring("btspp://".length());
                } else if (current.startsWith("name=")) {
                    name = current.substring("name=".length());
                } else if (current.startsWith("uuid=")) {
                    uuid = current.substring("uuid=".length());
                }
            }
            if (mac != null && uuid != null) {
                conn = new BtConnection(mac, uuid);
            }

        }
        return conn;
    }

    public static Loadable openConnection(String url, int mode){
        return openConnection(url, mode, true);
    }

    /**
     * Here a file opens for random access only when mode is 4, and datagram and btspp are not handled at
     * all.
     */
    public static Loadable openConnection(String url, int mode, boolean cache) {

        Loadable conn = null;

        if (url.startsWith("file"))
            conn = new FileConnection(url, mode == 4);
        else if (url.startsWith("http"))
            conn = new HttpConnection().open(url, mode, cache);
        else if (url.startsWith("sms"))
            conn = new MessageConnection();
        else if (url.startsWith("socket://")) {
            String host;
            int port;
            String server = url.substring("socket://".length());
            int idx = server.indexOf(":");
            // Unlike the one-argument version, a colon at position 0 is not taken as the
            // separator. So ":5000" becomes the host with port 80, and a client socket is always
            // made.
            if (idx > 0) {
                port = Integer.valueOf(server.substring(idx + 1));
                host = server.substring(0, idx);
            } else {
                host = server;
                port = 80;
            }
            conn = new SocketConnection(host, port);
        }

        return conn;
    }


}
