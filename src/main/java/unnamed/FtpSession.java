/*
 * Serves one FTP control connection. dispatchCommand maps each command word to a handler, and each
 * handler answers by writing a numbered reply from responses through the given FtpWriter. Client
 * paths go through fileSystem().resolvePath and toFileUrl, are opened as a FileConnection through
 * ConnectionFactory, and are checked with canWrite, canCreate or isWithinRoot before they are
 * changed or sent. Transfers reply 150, wait on dataChannel.accept() for the socket that PASV
 * prepared, copy with StreamCopier, and close the data channel in a finally block. REST and RNFR
 * leave state in fields that the other handlers clear with resetState, so that state only takes
 * effect on the command right after it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

/**
 * dataChannel, responses, host, fileSystem() and disconnect() are not declared here and come
 * through the FtpBase superclass; this class adds the per-command handlers and the small amount of
 * state carried between commands.
 */
public class FtpSession extends FtpBase {
	
	/**
	 * Optional sink for log messages; it stays null until setListener is called.
	 */
	private FtpLogger listener;
	
	public void setListener(FtpLogger l) {
		listener = l;
	}
	
	/**
	 * Only retrieve calls this, passing the file URL it is about to send; with no listener set the
	 * message is dropped.
	 */
	public void log(final String s)
	{
		if (listener != null) {
			listener.log(s);
		}
	}
	
	/**
	 * restartPending and restartOffset are set by a valid REST and read only by RETR and STOR,
	 * which capture them before calling resetState.
	 */
	private boolean restartPending = false;
	private long restartOffset = 0;
	/**
	 * renamePending and renameSource are set by RNFR and read by RNTO; renameSource holds a file
	 * URL, not an FTP path.
	 */
	private boolean renamePending = false;
	private String renameSource = null;
	/**
	 * userGiven is set by USER and passwordPending is only ever assigned false in this class;
	 * neither is read here.
	 */
	private boolean userGiven = false;
	private boolean passwordPending = false;

	public FtpSession(final FtpServer server, SocketConnection connection) {
		super(server, connection);
	}

	/**
	 * Matches the command with case-sensitive equals, so the caller must pass the word already
	 * upper-cased. An unmatched word raises a checked Exception through rethrow, which the caller
	 * receives even though only IOException is declared.
	 */
	@Override
	protected void dispatchCommand(final String command, final FtpRequest request, final FtpWriter writer)
		throws IOException {

		if (command.equals("ABOR")) {
			abort(request, writer);
		} else if (command.equals("APPE")) {
			append(request, writer);
        		} else if (command.equals("CDUP")) {
			changeToParent(request, writer);
		} else if (command.equals("CWD")) {
			changeDirectory(request, writer);
		} else if (command.equals("DELE")) {
			deleteFile(request, writer);
		} else if (command.equals("HELP")) {
			printHelp(request, writer);
		} else if (command.equals("LIST")) {
			list(request, writer);
		} else if (command.equals("MDTM")) {
			modifiedTime(request, writer);
		} else if (command.equals("MKD")) {
			makeDirectory(request, writer);
		} else if (command.equals("NLST")) {
			nameList(request, writer);
		} else if (command.equals("NOOP")) {
			noop(request, writer);
		} else if (command.equals("PASS")) {
			password(request, writer);
		} else if (command.equals("PASV")) {
			passive(request, writer);
		} else if (command.equals("PWD")) {
			printWorkingDirectory(request, writer);
		} else if (command.equals("QUIT")) {
			quit(request, writer);        
		} else if (command.equals("REST")) {
			restart(request, writer);
		} else if (command.equals("RETR")) {
			retrieve(request, writer);
		} else if (command.equals("RMD")) {
			removeDirectory(request, writer);
		} else if (command.equals("RNFR")) {
			renameFrom(request, writer);
		} else if (command.equals("RNTO")) {
			renameTo(request, writer);
		} else if (command.equals("SIZE")) {
			size(request, writer);
		} else if (command.equals("STAT")) {
			status(request, writer);
		} else if (command.equals("STOR")) {
			store(request, writer);
		} else if (command.equals("STOU")) {
			storeUnique(request, writer);
		} else if (command.equals("SYST")) {
			system(request, writer);
		} else if (command.equals("TYPE")) {
			type(request, writer);
		} else if (command.equals("USER")) {
			user(request, writer);
		} else {
			// rethrow throws the exception itself and never returns; the outer throw is there only
			// so the compiler accepts this branch as ending the method.
			throw rethrow(new Exception("Unkown command: " + command));
		}
	}
	
	/**
	 * Clears all six state fields; nearly every handler calls it first, which is what cancels a
	 * REST or RNFR that is not followed directly by its partner command.
	 */
	private void resetState() {
		renamePending = false;
		renameSource = null;
		restartPending = false;
		restartOffset = 0;
		userGiven = false;
		passwordPending = false;
	}
	
	/**
	 * Replies 226 whether or not a transfer was running; closing dataChannel also drops any
	 * passive socket that was waiting for a client.
	 */
	public void abort(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		dataChannel.close();
		writer.write(responses.getResponse(226, request, null));
	}
	
	/**
	 * APPE: adds data from the data connection to an existing file.
	 */
	public void append(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		FileConnection conn = null;
		String[] params = null;

		InputStream is = null;
		OutputStream os = null;

		try {
			if (!request.hasArgument()) {
				writer.write(responses.getResponse(501, request, null));
				return;
			}

			final String filename = request.getArgument();
			final String fpath = fileSystem().resolvePath(filename);
			final String path = fileSystem().toFileUrl(fpath);

			conn = (FileConnection) ConnectionFactory.openConnection(path, Connector.READ_WRITE);
			params = new String[] { fpath };

			// The target must satisfy m() and must not satisfy n(), otherwise the client gets 550
			// and nothing is opened on the data side.
			if (!conn.m() || conn.n()) {
				writer.write(responses.getResponse(550, request, params));
				return;
			}

			if (!fileSystem().canWrite(path, true)) {
				writer.write(responses.getResponse(450, request, params));
				return;
			}

			// The 150 reply goes out before accept() because the client waits for it before it
			// opens the data connection.
			writer.write(responses.getResponse(150, request, params));

			SocketConnection socket = dataChannel.accept();
			if (socket == null) {
				writer.write(responses.getResponse(550, request, params));
				return;
			}
			is = socket.b();
			// The output is opened with a(), taking g() as its argument; STOR uses the same
			// a(offset) form when it resumes from a REST offset.
			os = conn.a(conn.g());

			StreamCopier copier = new StreamCopier(is, os);
			copier.copy();

			// A failed copy replies 451 and returns; the finally block still closes both streams,
			// the data channel and the file.
			if (copier.hasFailed()) {
				writer.write(responses.getResponse(451, request, params));
				return;
			}

			writer.write(responses.getResponse(226, request, params));
			
		} catch (IOException e) {
			// Any IOException from opening, accepting or copying becomes 425; params is still null
			// if the failure came before the file was opened.
			writer.write(responses.getResponse(425, request, params));	
		} finally {
			// Runs on every early return as well: streams first, then the data channel, then the
			// file connection.
			IoUtil.closeInput(is);
			IoUtil.closeOutput(os);
			dataChannel.close();
			if (conn != null) {
				conn.d();
			}
		}
	}

	public void changeToParent(final FtpRequest request, final FtpWriter writer) throws IOException {		
		resetState();
		// CDUP is handled as a change to "..", so whether it can climb above the root is up to
		// fileSystem().
		if (fileSystem().changeDirectory("..")) {
			final String[] params = new String[] { fileSystem().getCurrentDirectory() }; 
			writer.write(responses.getResponse(200, request, params));	
		} else {
			writer.write(responses.getResponse(431, request, null));
		}
	}

	public void changeDirectory(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		// A CWD with no argument goes to "/" instead of being rejected.
		final String filename = request.hasArgument() ? request.getArgument() : "/";
		if (fileSystem().changeDirectory(filename)) {
			final String[] params = new String[] { fileSystem().getCurrentDirectory() }; 
			writer.write(responses.getResponse(200, request, params));	
		} else {
			writer.write(responses.getResponse(431, request, null));
		}
	}

	/**
	 * Refuses with 450 when the path is not writable or when m() is false, and calls o() on the
	 * file only when both checks pass.
	 */
	public void deleteFile(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		final String filename = request.getArgument();
		final String fpath = fileSystem().resolvePath(filename);
		final String path = fileSystem().toFileUrl(fpath);
		FileConnection conn = (FileConnection) ConnectionFactory.openConnection(path);
		String[] params = new String[] { fpath };

		if (!fileSystem().canWrite(path, true)) {
			writer.write(responses.getResponse(450, request, params));	
		} else {
			if (conn.m() == true) {
				conn.o();
				writer.write(responses.getResponse(250, request, params));
			} else {
				writer.write(responses.getResponse(450, request, params));
			}
			conn.d();
		}
	}

	public void printHelp(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		// Plain HELP asks responses for the general 214 text with a null request; "HELP retr"
		// builds a request for RETR so the text for that command is returned.
		if (!request.hasArgument()) {
			writer.write(responses.getResponse(214, null, null));
		} else {
			final String commandName = request.getArgument().toUpperCase();
			final FtpRequest help = new FtpRequest(commandName);
			writer.write(responses.getResponse(214, help, null));
		}
	}

	/**
	 * LIST: writes a directory listing over the data connection.
	 */
	public void list(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		Writer dataWriter = null;
		try {	
			writer.write(responses.getResponse(150, request, null));
			
			SocketConnection socket = dataChannel.accept();
			if (socket == null) {
				writer.write(responses.getResponse(550, request, null));
				return;
			}
			// The socket's output is wrapped in an OutputStreamWriter using the platform default
			// encoding; fileSystem().list gets the raw argument without a hasArgument check.
			dataWriter = new OutputStreamWriter(socket.a());
			if (!fileSystem().list(request.getArgument(), dataWriter)) {
				writer.write(responses.getResponse(501, request, null));
			} else {
				writer.write(responses.getResponse(226, request, null));			
			}
			// The data writer is flushed after the control reply is written; closing it in finally
			// pushes out anything still buffered.
			dataWriter.flush();
		} catch (IOException e) {
			writer.write(responses.getResponse(425, request, null));			
		} finally {
			IoUtil.closeWriter(dataWriter);
			dataChannel.close();
		}
	}

	public void modifiedTime(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		final String filename = request.getArgument();
		final String fpath = fileSystem().resolvePath(filename);
		final FileConnection conn = (FileConnection) ConnectionFactory.openConnection(fileSystem().toFileUrl(fpath));

		if (conn.m()) {
			// The value from s() is passed to new Date(long), so it is taken as milliseconds since
			// the epoch before DateFormatter turns it into the 213 reply.
			final String[] params = new String[] { DateFormatter.formatTimestamp(new Date(conn.s())) };
			writer.write(responses.getResponse(213, request, params));

		} else {
			writer.write(responses.getResponse(550, request, null));
		}
		conn.d();
	}

	public void makeDirectory(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		final String filename = request.getArgument();
		final String fpath = fileSystem().resolvePath(filename);
		final String path = fileSystem().toFileUrl(fpath);
		final String[] params = new String[] { fpath };

		// The canCreate check comes before opening, so a refused path is never opened for writing.
		if (!fileSystem().canCreate(path, true)) {
			writer.write(responses.getResponse(450, request, params));
			return;
		}
		
		final FileConnection conn = (FileConnection) ConnectionFactory.openConnection(path, Connector.READ_WRITE);
		// l() is skipped only when m() and n() both hold; the reply is 250 in either case.
		if (!conn.m() || !conn.n()) {
			conn.l();
		}
		writer.write(responses.getResponse(250, request, params));
		conn.d();
	}

	public void nameList(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		OutputStreamWriter dataWriter = null;
		try {
			writer.write(responses.getResponse(150, request, null));
			
			SocketConnection socket = dataChannel.accept();
			if (socket == null) {
				writer.write(responses.getResponse(550, request, null));
				return;
			}
			
			// Same data-channel sequence as list; the writer is not flushed explicitly and relies
			// on the close in finally.
			dataWriter = new OutputStreamWriter(socket.a());
			if (!fileSystem().nameList(request.getArgument(), dataWriter)) {
				writer.write(responses.getResponse(501, request, null));
				return;
			}

			writer.write(responses.getResponse(226, request, null));		
		} catch (IOException e) {
			writer.write(responses.getResponse(425, request, null));			
		} finally {
			IoUtil.closeWriter(dataWriter);
			dataChannel.close();
		}	
	}

	public void noop(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		writer.write(responses.getResponse(200, request, null));
	}

	public void password(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		// No credentials are checked: any PASS gets 230 and the session is reported as anonymous.
		passwordPending = false; // anonymous
		
		final String[] params = new String[] { "anonymous" }; 
		writer.write(responses.getResponse(230, request, params));
	}

	/**
	* PASV successful reply includes six numbers h1,h2,h3,h4,p1,p2
	* The first 4 are the host IP address.
	* The last two are the data connection port.
	* This method also initiates the data socket.
	*/
	public void passive(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		// openPassive prepares the listening socket that later transfers take with accept(); if it
		// fails the client gets 550.
		if (!this.dataChannel.openPassive()) {
			// something went wrong
			writer.write(responses.getResponse(550, request, null));
		} else {
			final String h = host.getLocalAddress();
			final int p = this.dataChannel.getPort();
			final String[] params = new String[] { 
					h.replace('.',',') + ',' + (p >> 8) + ',' + (p & 0xFF)
					};
			writer.write(responses.getResponse(227, request, params));	
			// Flushed here so the client receives the address and port before it tries to connect.
			writer.flush();
		}
	}

	public void printWorkingDirectory(final FtpRequest request, final FtpWriter writer) 
		throws IOException {
		resetState();
		final String[] params = new String[] { fileSystem().getCurrentDirectory() }; 
		writer.write(responses.getResponse(257, request, params));
	}

	public void quit(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		// The 221 reply is written before disconnect() so it is queued before the connection is
		// torn down.
		writer.write(responses.getResponse(221, request, null));
		disconnect();
	}

	public void restart(final FtpRequest request, final FtpWriter writer) throws IOException {
		// Unlike the other handlers, a REST without an argument returns before resetState, so an
		// earlier pending REST or RNFR survives it.
		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}
		resetState();
		restartOffset = 0;

		String markerString = request.getArgument();
		try {
			// "REST 1024" parses to 1024 and leads to a 350 reply; "abc" fails to parse and gets
			// 501 with no offset pending.
			restartOffset = Long.parseLong(markerString);
		} catch(NumberFormatException e) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		// A negative value such as -5 parses but is refused: the offset goes back to 0,
		// restartPending stays false, and the reply is 501.
		if (restartOffset < 0) {
			restartOffset = 0;
			writer.write(responses.getResponse(501, request, null));
		} else {
			restartPending = true;
			writer.write(responses.getResponse(350, request, null));	
		}
	}

	public void retrieve(final FtpRequest request, final FtpWriter writer) throws IOException {
		// The offset is read before resetState clears it; after "REST 100", a RETR skips the first
		// 100 bytes of the file.
		final long fskip = (restartPending) ? restartOffset : 0;
		resetState();
		FileConnection fc = null;
		String[] params = null;
	
		InputStream is = null;
		OutputStream os = null;

		try {
			if (!request.hasArgument()) {
				writer.write(responses.getResponse(501, request, null));
				return;
			}

			final String filename = request.getArgument();
			final String fpath = fileSystem().resolvePath(filename);
			final String path = fileSystem().toFileUrl(fpath);

			fc = (FileConnection) ConnectionFactory.openConnection(path);
			params = new String[] { fpath };

			// Only a target where m() holds and n() does not is sent; anything else gets 550
			// before any data connection is accepted.
			if (!fc.m() || fc.n()) {
				writer.write(responses.getResponse(550, request, params));
				return;
			} 

			// Reading is gated by isWithinRoot rather than a write check, so paths outside the
			// served root get 550.
			if (!fileSystem().isWithinRoot(path, true)) {
				writer.write(responses.getResponse(550, request, params));			
				return;
			}

			writer.write(responses.getResponse(150, request, null));
			
			SocketConnection socket = dataChannel.accept();
			if (socket == null) {
				writer.write(responses.getResponse(550, request, params));
				return;
			}
			
			os = socket.a();
			log(path);
			is = fc.a();
			// With no pending REST, fskip is 0 and the file is sent from its start.
			if (fskip > 0) {
				is.skip(fskip);
			}
			
			StreamCopier copier = new StreamCopier(is, os);
			copier.copy();

			if (copier.hasFailed()) {
				writer.write(responses.getResponse(451, request, params));
				return;
			} 

			writer.write(responses.getResponse(226, request, null));	
		} catch (IOException e) {
			writer.write(responses.getResponse(425, request, null));			
		} finally {
			IoUtil.closeInput(is);
			IoUtil.closeOutput(os);
			dataChannel.close();
			if (fc != null) {
				fc.d();
			}
		}
	}

	public void removeDirectory(final FtpRequest request, final FtpWriter writer) 
		throws IOException {
		resetState();
		
		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		final String filename = request.getArgument();
		final String fpath = fileSystem().resolvePath(filename);
		final String path = fileSystem().toFileUrl(fpath);
		final FileConnection conn = (FileConnection) ConnectionFactory.openConnection(path);
		final String[] params = new String[] { fpath };

	
		if (!fileSystem().canWrite(path, true)) {
			writer.write(responses.getResponse(450, request, params));	
		} else {
			if (conn.m() == true) {
				conn.o();
				writer.write(responses.getResponse(250, request, params));
			} else {
				writer.write(responses.getResponse(450, request, params));
			}
			conn.d();
		}
	}
	
	/**
	 * Records the source without checking it exists; the check happens only when RNTO asks
	 * canWrite on it.
	 */
	public void renameFrom(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		renamePending = true;
		final String requestedPath = request.getArgument();
		final String fpath = fileSystem().resolvePath(requestedPath);
		// The source is stored as a file URL so RNTO can open it directly; it is turned back into
		// an FTP path only for the reply.
		renameSource = fileSystem().toFileUrl(fpath);

		final String[] params = new String[] { fpath };
		writer.write(responses.getResponse(350, request, params));
	}
	
	public void renameTo(final FtpRequest request, final FtpWriter writer) throws IOException {
		if (!request.hasArgument()) {
			resetState();
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		// RNTO without a directly preceding successful RNFR is answered with code 100 and changes
		// nothing.
		if (!renamePending || renameSource == null) {
			resetState();
			writer.write(responses.getResponse(100, request, null));
			return;
		}

		final String renameFrom = fileSystem().toFtpPath(renameSource);
		final String requestedPath = request.getArgument();
		final String fpath = fileSystem().resolvePath(requestedPath);
		final String path = fileSystem().toFileUrl(fpath);

		FileConnection source = (FileConnection) ConnectionFactory.openConnection(renameSource);
		String[] params = new String[] { renameFrom, fpath };

		// The pending rename is cleared only after renameSource has been read into locals above,
		// because resetState sets it to null.
		resetState();
		// The source must be writable and the target creatable; either failure gives 553.
		if (!fileSystem().canWrite(renameSource, true) || !fileSystem().canCreate(path, true)) {
			writer.write(responses.getResponse(553, request, null));	
		} else {
			// b() is given the full file URL of the target, and the 250 reply lists the old FTP
			// path then the new one.
			source.b(path);
			writer.write(responses.getResponse(250, request, params));
			source.d();
		}
	}

	public void size(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		final String filename = request.getArgument();
		final String fpath = fileSystem().resolvePath(filename);
		final String path = fileSystem().toFileUrl(fpath);
		final FileConnection conn = (FileConnection) ConnectionFactory.openConnection(path);

		if (conn.m()) {

			// When n() holds the size is reported as 0; otherwise g() is reported, so the reply is
			// always a number when m() holds.
			final long fSize = (conn.n()) ? 0 : conn.g();
			final String[] params = new String[] { String.valueOf(fSize) };
			writer.write(responses.getResponse(213, request, params));

		} else {
			writer.write(responses.getResponse(550, request, null));
		}
		conn.d();
	}

	public void status(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		// The 211 reply gets the local address twice plus the fixed user name anonymous.
		final String[] params = new String[] { host.getLocalAddress(), host.getLocalAddress(), "anonymous" };
		writer.write(responses.getResponse(211, request, params));
	}

	public void store(final FtpRequest request, final FtpWriter writer) throws IOException {
		// Captured before resetState, as in retrieve; a preceding "REST 2048" makes this STOR
		// write through a(2048).
		final long fskip = (restartPending) ? restartOffset : 0;
		resetState();
		FileConnection conn = null;

		InputStream is = null;
		OutputStream os = null;

		try {
			if (!request.hasArgument()) {
				writer.write(responses.getResponse(501, request, null));
				return;
			}

			final String requestedPath = request.getArgument();
			final String dfileName = fileSystem().resolvePath(requestedPath);
			final String path = fileSystem().toFileUrl(dfileName);
			conn = (FileConnection) ConnectionFactory.openConnection(path, Connector.READ_WRITE);

			// JUST WRITE IT
			if (fileSystem().canCreate(path, true)) {
				if (conn.m() && fskip == 0) {
					conn.o();
				}
				if (!conn.m()) {
					conn.k();
				}
			}

			// canCreate is asked again here so a refused path gets 550 before the 150 reply and
			// before any data connection is accepted.
			if (!fileSystem().canCreate(path, true)) {
				writer.write(responses.getResponse(550, request, null));			
				return;
			}

			writer.write(responses.getResponse(150, request, null));
			SocketConnection socket = dataChannel.accept();
			if (socket == null) {
				writer.write(responses.getResponse(550, request, null));
				return;
			}

			is = socket.b();
			// A positive offset writes through a(fskip); otherwise c() is used from the start.
			os = (fskip > 0) ? conn.a(fskip) : conn.c();

			StreamCopier copier = new StreamCopier(is, os);
			copier.copy();

			if (copier.hasFailed()) {
				writer.write(responses.getResponse(451, request, null));
				return;
			} 

			writer.write(responses.getResponse(226, request, null));
			conn.d();
		} catch (IOException e) {
			// The exception is printed to the console before the client gets 425.
			System.out.println("ex: " + e);
			e.printStackTrace();
			writer.write(responses.getResponse(425, request, null));			
		} finally {
			IoUtil.closeInput(is);
			IoUtil.closeOutput(os);
			dataChannel.close();
			if (conn != null) {
				conn.d();
			}
		}
	}

	/**
	 * STOU ignores any argument and always starts from the name ftp.dat in the current directory.
	 */
	public void storeUnique(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		FileConnection conn = null;

		InputStream is = null;
		OutputStream os = null;

		try {

			final String dfileName = fileSystem().resolvePath("ftp.dat");
			conn = (FileConnection) ConnectionFactory.openConnection(fileSystem().toFileUrl(dfileName));
			// makeUnique may hand back a different connection, so the name sent to the client is
			// read from the returned one through r().
			conn = IoUtil.makeUnique(conn);

			final String dfileUnique = fileSystem().toFtpPath(conn.r());
			final String[] params = new String[] { dfileUnique };

			// Unlike the other handlers, canCreate is given the FTP path with false as the second
			// argument.
			if (!fileSystem().canCreate(dfileUnique, false)) {
				writer.write(responses.getResponse(550, request, null));
				return;
			}

			writer.write(responses.getResponse(150, request, null));
			
			SocketConnection socket = dataChannel.accept();
			if (socket == null) {
				writer.write(responses.getResponse(550, request, params));
				return;
			}

			is = socket.b();
			os = conn.c();

			StreamCopier copier = new StreamCopier(is, os);
			copier.copy();

			if (copier.hasFailed()) {
				writer.write(responses.getResponse(451, request, null));
				return;
			} 

			// The data channel is closed before the final reply, and the finally block closes it
			// again.
			dataChannel.close();

			// A successful STOU replies 250 with the chosen file name rather than 226.
			writer.write(responses.getResponse(250, request, params));

		} catch (IOException e) {
			writer.write(responses.getResponse(425, request, null));			
		} finally {
			IoUtil.closeInput(is);
			IoUtil.closeOutput(os);
			dataChannel.close();
			if (conn != null) {
				conn.d();
			}
		}

	}

	public void system(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		// SYST replies 215 with a fixed system name.
		final String[] params = new String[] { "apemap Ftp" }; 
		writer.write(responses.getResponse(215, request, params));
	}

	public void type(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();
		// Any TYPE is accepted with 200 and no transfer mode is recorded; transfers copy the same
		// way whatever type was asked for.
		writer.write(responses.getResponse(200, request, null));	
	}

	public void user(final FtpRequest request, final FtpWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(responses.getResponse(501, request, null));
			return;
		}

		// Any user name is accepted; the 331 reply asks for a password, which PASS then accepts
		// without checking.
		userGiven = true;
		writer.write(responses.getResponse(331, request, null));
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable propagates unchanged;
		// in dispatchCommand T is inferred as RuntimeException, which is why no throws clause is
		// needed there.
		throw (T) thrown;
	}
}
