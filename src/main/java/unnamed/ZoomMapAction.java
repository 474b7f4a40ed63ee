package unnamed;

/**
 * Sets the zoom of the 2D map view: a level of its atlas, or -2 and -4 for twice and four times
 * the display scale of the finest level (the steps the logo's pinch zoom picks).
 */
class ZoomMapAction extends Action
{
	final MapLayer2D owner;
	final int level;

	ZoomMapAction (MapLayer2D owner, int level)
	{
		super ("Zoom Map");
		this.owner = owner;
		this.level = level;
	}

	@Override
	public void execute () throws InterruptedException
	{
		MapAtlas atlas = (MapAtlas) owner.getTarget ();
		// Level -2 gives scale 2 on index 0; level 3 gives scale 1 on index 3.
		int scale = level < 0 ? -level : 1;
		atlas.setCurrentIndex (level < 0 ? 0 : level);
		// applyLayer sets the scale only when the map changes
		if (!owner.applyLayer (true, atlas.getCurrentMap (), owner.getCenter (), scale))
		{
			// The map stayed the same, so the scale has to be set here.
			owner.setScale (scale);
		}
		owner.refresh ();
	}
}
