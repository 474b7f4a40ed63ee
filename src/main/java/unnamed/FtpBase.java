package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.SocketConnection;

/**
 * One client of the FTP server. On its own thread it greets the client, then reads the command
 * lines of the control connection and hands each to dispatchCommand, until QUIT, disconnect() or
 * the end of the connection.
 */
public abstract class FtpBase implements Runnable {
	protected final FtpServer server;
	/** The control connection; its local address is the one the client reaches this machine on. */
	protected final SocketConnection host;
	protected final FtpStatusMessages responses = new FtpStatusMessages();
	protected final FtpDataChannel dataChannel = new FtpDataChannel();
	private final FileBrowser files;
	private volatile boolean stopped;

	public FtpBase(FtpServer server, SocketConnection connection) {
		this.server = server;
		this.host = connection;
		this.files = new FileBrowser(server.rootDir);
	}

	/**
	 * An IOException is answered with 550, any other exception with 500, and the session goes on.
	 */
	protected abstract void dispatchCommand(String command, FtpRequest request, FtpWriter writer) throws IOException;

	/**
	 * The server's root directory as this client sees it, with the client's current directory.
	 */
	public FileBrowser fileSystem() {
		return files;
	}

	@Override
	public void run() {
		try {
			FtpWriter writer = new FtpWriter(host, server);
			BufferedReader in = new BufferedReader(new InputStreamReader(host.b()));
			writer.write(responses.getResponse(220, null, null));
			String line;
			// disconnect() sets stopped and closes the connection, so the loop ends before the
			// next line or when the read fails.
			while (!stopped && (line = in.readLine()) != null) {
				// Blank lines get no reply.
				if (line.trim().length() == 0) {
					continue;
				}
				FtpRequest request = new FtpRequest(line);
				try {
					dispatchCommand(request.getCommand(), request, writer);
				} catch (IOException e) {
					// a file that could not be used; if the control connection broke, this reply
					// fails too and ends the session
					writer.write(responses.getResponse(550, request, null));
				} catch (Exception e) {
					// an unknown command
					writer.write(responses.getResponse(500, request, null));
				}
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			// This runs on every way out of the loop. The session then leaves the server's list,
			// so FtpServer.close() no longer reaches it.
			disconnect();
			server.remove(this);
		}
	}

	/**
	 * Ends the session: closes the data channel and the control connection.
	 */
	public void disconnect() {
		stopped = true;
		dataChannel.close();
		try {
			host.close();
		} catch (IOException e) {
		}
	}
}
