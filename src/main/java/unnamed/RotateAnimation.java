package unnamed;

/**
 * The fling of the 2D map view after a quick drag: the view keeps moving along the drag's major
 * axis, slowing down, for the animation's duration; it stops at the map's edge.
 */
class RotateAnimation extends Animation
{
	final MapLayer2D owner;
	final MapDescriptor map;
	final int distance;
	final boolean xMajor;
	final int sign;
	final int startX;
	final int startY;

	/** speed in pixels per unit of range; dragX/dragY the drag from the press point */
	RotateAnimation (MapLayer2D owner, int x, int y, int width, int height, int frameInterval, int duration,
			int mode, boolean synchronous, float speed, int range, MapDescriptor map, boolean xMajor,
			float dragX, float dragY, int startX, int startY)
	{
		super (x, y, width, height, frameInterval, duration, mode, synchronous);
		this.owner = owner;
		this.map = map;
		// The full travel in pixels, truncated: speed 1.5 over range 200 gives 300.
		this.distance = (int) (speed * range);
		this.xMajor = xMajor;
		// the view centre moves against the finger, as in MapView2's drag
		this.sign = (xMajor ? dragX : dragY) > 0 ? -1 : 1;
		this.startX = startX;
		this.startY = startY;
	}

	@Override
	public void paint (Graphics g)
	{
		// The offset from the start for this frame, along the major axis only, signed against the
		// drag.
		int moved = (int) (sign * distance * interpolateDecel ((float) linearProgress ()));
		int cx = xMajor ? startX + moved : startX;
		int cy = xMajor ? startY : startY + moved;
		// A frame whose centre would leave the map is skipped; the view stays at its last position
		// inside.
		if (map != null && cx >= 0 && cy >= 0 && cx <= map.mapWidth && cy <= map.mapHeight)
		{
			owner.mapEngine.moveTo (cx, cy);
		}
		super.paint (g);
	}

	@Override
	public Runnable reset ()
	{
		// The flags are reset before super.reset, so the redraw shows the overlay active again.
		owner.rotating = false;
		owner.overlay.setActive (true);
		owner.refresh ();
		return super.reset ();
	}
}
