package unnamed;

/**
 * A screen rectangle by its edges, with its width and height kept alongside.
 */
public class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int width;
	public int height;

	public Bounds() {
	}

	public Bounds(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Only set keeps width and height in step; edges assigned directly leave them stale.
		// set(10, 20, 50, 80) gives width 40 and height 60.
		this.width = right - left;
		this.height = bottom - top;
	}
}
