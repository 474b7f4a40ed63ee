package unnamed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Runs an FtpServer on a thread of its own and tells the subclass what happens: serve() once the
 * server listens, onError(e) when it fails or stops unasked, onFileEvent(url) for every file a
 * client fetches.
 */
public abstract class FtpServer2 implements Runnable, FtpLogger {
	private FtpServer ftp;
	private volatile boolean stopped;

	public abstract void onFileEvent(String file);

	public abstract void onError(Exception e);

	public abstract void serve();

	public void start(FtpServer ftp) {
		this.ftp = ftp;
		ftp.logger = this;
		// Reset so that a restarted server reports errors again.
		stopped = false;
		new Thread(this, "FtpServer").start();
	}

	@Override
	public void run() {
		try {
			ftp.open();
			// Clients are accepted only after serve() has returned.
			serve();
			ftp.acceptClients();
		} catch (Exception e) {
			// After stop(), the exception from the closed listener is expected and not reported.
			if (!stopped) {
				onError(e);
			}
		}
	}

	public void stop() {
		stopped = true;
		ftp.close();
	}

	@Override
	public void log(String s) {
		onFileEvent(s);
	}

	/**
	 * The IPv4 address of this machine in its network (the first interface that is up and not the
	 * loopback), or 127.0.0.1 when it has none.
	 */
	public String getLocalIp() throws SocketException {
		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			Enumeration addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = (InetAddress) addresses.nextElement();
				// IPv6 addresses are passed over. The first IPv4 address of the first matching
				// interface wins.
				if (address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
		}
		return "127.0.0.1";
	}
}
