package unnamed;

/**
 * Whether the map follows the GPS position (the position button of the map screen) and in which
 * mode. While it follows, the backlight is kept on and the waypoint list leaves its layout alone.
 */
public final class GpsState {
	private static boolean running;
	private static int mode;

	public static void setRunning(boolean follow) {
		running = follow;
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * 0 while the map does not follow the position, otherwise 1 plus the mode set last.
	 */
	public static int getState() {
		return running ? 1 + mode : 0;
	}
}
