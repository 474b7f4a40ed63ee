package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.socket.ServerSocketConnection;

/**
 * The FTP server of the PC connection: listens on socket://host:port ("" listens on every address
 * of this machine) and serves each client by an FtpSession on a thread of its own, below rootDir
 * (a file URL). FtpServer2 runs it.
 */
public class FtpServer {
	final int port;
	final String rootDir;
	final String host;
	public boolean compression;
	public boolean encryption;
	/** Told of every file a client fetches. */
	FtpLogger logger;
	private ServerSocketConnection listener;
	private boolean closed;
	private final Vector sessions = new Vector();

	public FtpServer(int port, String rootDir, String host) {
		this.port = port;
		this.rootDir = rootDir;
		this.host = host;
	}

	/**
	 * Opens the listening socket.
	 */
	synchronized void open() throws IOException {
		// Once closed, this server cannot be opened again; a new FtpServer is needed.
		if (closed) {
			throw new IOException("FTP server stopped");
		}
		listener = (ServerSocketConnection) ConnectionFactory.openConnection("socket://" + host + ":" + port);
	}

	/**
	 * Accepts clients until close() ends the listening socket, which ends this with its
	 * IOException.
	 */
	void acceptClients() throws IOException {
		while (true) {
			// Blocks until a client connects. Each client gets a thread and is listed so close()
			// can disconnect it.
			SocketConnection client = listener.acceptAndOpen();
			FtpSession session = new FtpSession(this, client);
			session.setListener(logger);
			sessions.addElement(session);
			new Thread(session, "FtpSession").start();
		}
	}

	void remove(FtpBase session) {
		sessions.removeElement(session);
	}

	/**
	 * Stops listening and disconnects every client.
	 */
	synchronized void close() {
		closed = true;
		try {
			if (listener != null) {
				listener.close();
			}
		} catch (IOException e) {
		}
		// A copy, because session threads remove themselves from sessions as they end.
		Object[] open = sessions.toArray();
		for (int i = 0; i < open.length; i++) {
			((FtpBase) open[i]).disconnect();
		}
	}
}
