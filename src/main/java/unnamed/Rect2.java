package unnamed;

/**
 * Hit area of a menu item, by its edges.
 */
public class Rect2 {
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	/**
	 * Left, top, right and bottom edge in pixels.
	 */
	public Rect2(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * Edges count as inside.
	 */
	public boolean contains(int x, int y) {
		return x1 <= x && x <= x2 && y1 <= y && y <= y2;
	}

	/**
	 * The height of the area: a y moved down by it is tested against the area of the same size
	 * just above this one, where a selected item shows its raised key.
	 */
	public int getYOffset() {
		// Example: edges y1 20 and y2 50 give 30; a touch at y 5 becomes 35, inside.
		return y2 - y1;
	}
}
