package unnamed;

/**
 * The download-area tool of the 2D map view; its hints go to the view's info bar on the line
 * that stays until the tool clears it.
 */
class MarkerHandlerImpl extends MapRectangleTool
{
	final MapLayer2D owner;

	MarkerHandlerImpl (MapLayer2D owner)
	{
		// Hints go through owner.logo, so owner must not be null.
		this.owner = owner;
	}

	@Override
	public void showHint (String msg)
	{
		// Index -1 keeps the hint until a null text with -1 clears it; see InfoPane.setLine.
		owner.logo.showText (msg, -1);
	}
}
