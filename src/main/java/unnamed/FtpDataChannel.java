package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.microedition.io.SocketConnection;

/**
 * The passive data connection of one FTP session: PASV opens a port, the next transfer command
 * waits there for the client, and close() ends both.
 */
public class FtpDataChannel {
	/** How long a transfer waits for the client to connect, in ms. */
	private static final int ACCEPT_TIMEOUT = 30000;

	private ServerSocket server;
	private Socket socket;

	/**
	 * Listens on a free port for the client's next data connection, after closing what was open.
	 * False if no port could be opened.
	 */
	public synchronized boolean openPassive() {
		// One listener per session: a new PASV drops the previous port and any open data socket.
		close();
		try {
			// Port 0 lets the system pick a free port, which getPort reports.
			server = new ServerSocket(0);
			server.setSoTimeout(ACCEPT_TIMEOUT);
			return true;
		} catch (IOException e) {
			server = null;
			return false;
		}
	}

	/**
	 * Throws NullPointerException unless openPassive succeeded and close() has not run since.
	 */
	public synchronized int getPort() {
		return server.getLocalPort();
	}

	/**
	 * The client's data connection, or null without PASV before or when the client does not come.
	 */
	public SocketConnection accept() throws IOException {
		ServerSocket listener;
		synchronized (this) {
			listener = server;
		}
		if (listener == null) {
			return null;
		}
		// accept blocks outside the lock, so close() from another thread can close the listener
		// while the wait is going on.
		try {
			Socket client = listener.accept();
			synchronized (this) {
				socket = client;
			}
			return new javax.microedition.io.socket.SocketConnection(client);
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	public synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
		socket = null;
		server = null;
	}
}
