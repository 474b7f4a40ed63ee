package unnamed;

/** A reference point of a map section: pixel position x/y and its geographic coordinate. */
public class TileBounds {
	public final int x;
	public final int y;
	public final GeoPoint2 coordinate;

	public TileBounds(int x, int y, GeoPoint2 coordinate) {
		this.x = x;
		this.y = y;
		this.coordinate = coordinate;
	}

	/** "x,y,lat,lon" with lat/lon in degrees or "DD:MM:SS". */
	public static TileBounds parse(String text) {
		// A "DD:MM:SS" coordinate holds no comma, so it stays in one part; any other count of
		// parts is rejected.
		String[] parts = text.split(",");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Referenzpunkt \"x,y,lat,lon\" erwartet: " + text);
		}
		// x and y are trimmed, but a non-numeric one makes Integer.parseInt throw
		// NumberFormatException.
		return new TileBounds(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				new GeoPoint2(parts[2], parts[3]));
	}

	public String toString() {
		return x + "," + y + "," + coordinate.getLatitude() + "," + coordinate.getLongitude();
	}
}
