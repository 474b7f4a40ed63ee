package unnamed;

/**
 * Runs when the logo's zoom animation ends: the 2D map view draws its map again.
 */
class RepaintTask implements Runnable
{
	final MapLayer2D owner;

	RepaintTask (MapLayer2D owner)
	{
		this.owner = owner;
	}

	public void run ()
	{
		// Cleared before refresh, so the redraw already sees the animation as ended.
		owner.logoLayer.animating = false;
		owner.refresh ();
	}
}
