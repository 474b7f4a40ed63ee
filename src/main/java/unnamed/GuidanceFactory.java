package unnamed;

/**
 * The track pane of the 2D map view; its drawing hints go to the view's info bar.
 */
class GuidanceFactory extends TrackPane
{
	final MapLayer2D owner;

	GuidanceFactory (MapLayer2D owner, MapScreen engine, int[] colors)
	{
		super (engine, colors);
		this.owner = owner;
	}

	@Override
	public void onStatus (String text)
	{
		// Index 1 puts the status text on the info bar's second line, unlike the tool hints on
		// line -1.
		owner.logo.showText (text, 1);
	}

	/** while a track is drawn or edited, MENU holds "Speichern" and "Zurück" (ConfirmDialogListener) */
	@Override
	public void setEditing (boolean b)
	{
		// penMode is compared before and after because super may leave it as it was; the info bar
		// is switched only on a real change.
		boolean was = penMode;
		super.setEditing (b);
		if (was != penMode)
			owner.logo.setInteractive (penMode);
	}
}
