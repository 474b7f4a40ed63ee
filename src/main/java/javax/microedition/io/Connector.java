package javax.microedition.io;

/**
 * Access modes for ConnectionFactory.openConnection(url, mode).
 */
public class Connector {
	public static final int READ = 1;
	/**
	 * READ_WRITE is READ with one more bit: 3 = 1 | 2.
	 */
	public static final int READ_WRITE = 3;
}
