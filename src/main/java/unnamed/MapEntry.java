/*
 * Pairs a file name with its downloaded bytes; the data stays null when nothing was fetched.
 */
package unnamed;

public class MapEntry {
	public String name;
	public byte[] data;
}
