package unnamed;

/**
 * A piece of a menu or overlay drawn at its own position: x and y (where it was last laid out or
 * drawn), width and height, the font it writes with, the list that holds it and the offset
 * (originX, originY) that list adds when drawing.
 */
public abstract class Widget {
	public int x;
	public int y;
	public int width;
	public int height;
	public FontPaint font;
	public Object parent;
	public int originX;
	public int originY;
	/** In an overlay list: the inset from the left edge and the distance from the top */
	public int anchor;
	public int top;

	/**
	 * Draws the widget offset by (ofsx, ofsy).
	 */
	public abstract void paint(int ofsx, int ofsy, Graphics g);

	public boolean contains(int screenX, int screenY) {
		return screenX >= x && screenX < x + width && screenY >= y && screenY < y + height;
	}

	/**
	 * A press at the point; true when it hits the widget.
	 */
	public boolean press(int screenX, int screenY) {
		return contains(screenX, screenY);
	}

	/**
	 * The row at the height: a widget is one row, 0, or -1 outside it.
	 */
	public int indexAt(int screenY) {
		return screenY >= y && screenY < y + height ? 0 : -1;
	}

	/**
	 * The width its content needs at the given height.
	 */
	public int getContentWidth(int h) {
		return width;
	}
}
