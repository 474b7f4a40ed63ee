package unnamed;

/**
 * Zooms the 2D map view in by one step: to the next finer level of the atlas, or, at the finest
 * level, to twice the display scale.
 */
class OpenZoomAction extends Action
{
	final MapLayer2D owner;
	final MapAtlas atlas;
	final int scale;

	OpenZoomAction (MapLayer2D owner, String title, MapAtlas atlas, int scale)
	{
		super (title);
		this.owner = owner;
		this.atlas = atlas;
		this.scale = scale;
	}

	@Override
	public void execute () throws InterruptedException
	{
		// An index above 0 means a finer level exists below the current one.
		if (atlas.getCurrentIndex () > 0)
		{
			atlas.moveBy (-1);
			// The new level keeps the view's current center.
			owner.applyLayer (true, atlas.getCurrentMap (), owner.getCenter (), 1);
		} else
		{
			// At the finest level the display scale doubles, e.g. 4 becomes 8.
			owner.setScale (scale * 2);
			owner.refresh ();
		}
	}
}
