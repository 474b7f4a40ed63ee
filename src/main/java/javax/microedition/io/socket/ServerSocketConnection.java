package javax.microedition.io.socket;

import java.io.IOException;
import java.net.ServerSocket;

import unnamed.Loadable;

/**
 * A listening TCP socket on a port of this machine (socket://:port).
 */
public class ServerSocketConnection implements Loadable {
	private final ServerSocket server;

	public ServerSocketConnection(int port) throws IOException {
		// Binds at once; port 0 lets the system pick a free port.
		server = new ServerSocket(port);
	}

	/**
	 * Waits for the next client and returns its connection.
	 */
	public javax.microedition.io.SocketConnection acceptAndOpen() throws IOException {
		// Blocks until a client connects. Closing the server from another thread ends the wait
		// with an exception.
		return new SocketConnection(server.accept());
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
