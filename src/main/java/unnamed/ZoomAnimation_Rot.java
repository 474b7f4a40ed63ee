package unnamed;

/**
 * Turns the 2D map view from its current rotation by delta degrees to the new heading, eased over
 * the animation's duration.
 */
class ZoomAnimation_Rot extends Animation
{
	final MapLayer2D owner;
	final int heading;
	final int fromRotation;
	final float delta;

	/** displayAngle is 360 minus the view's rotation when the turn starts */
	ZoomAnimation_Rot (MapLayer2D owner, int x, int y, int width, int height, int frameInterval, int duration,
			int mode, boolean synchronous, long startTime, int heading, float displayAngle, float delta)
	{
		super (x, y, width, height, frameInterval, duration, mode, synchronous);
		this.owner = owner;
		this.startTime = startTime;
		this.heading = heading;
		// displayAngle 90 gives a start rotation of 270.
		this.fromRotation = 360 - (int) displayAngle;
		this.delta = delta;
	}

	@Override
	public void paint (Graphics g)
	{
		// Each frame adds the eased share of delta to the start rotation and normalises the
		// result.
		owner.rotation = Orientation.normalize (fromRotation + (int) (delta * easedProgress ()));
		super.paint (g);
	}

	@Override
	public Runnable reset ()
	{
		// The turn ends exactly on heading, whatever the eased frames reached, and zooming is
		// cleared before the refresh.
		owner.rotation = heading;
		owner.zooming = false;
		owner.refresh ();
		return super.reset ();
	}
}
