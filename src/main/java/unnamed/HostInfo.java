package unnamed;

import java.io.IOException;

/**
 * Thrown when Bluetooth cannot serve a request in its present state (the adapter is off or missing).
 */
public class HostInfo extends IOException {
	/**
	 * Being an IOException, it passes through any method declared to throw I/O errors.
	 */
	public HostInfo(String message) {
		super(message);
	}
}
