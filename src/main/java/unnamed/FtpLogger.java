package unnamed;

/**
 * Told the file URL of every file an FTP client fetches.
 */
public interface FtpLogger {
	void log(String s);
}
