package unnamed;

/**
 * MENU › Speichern: writes the drawn or edited track to its file and ends the drawing or editing
 * in the 2D map view.
 */
class StopAction extends Action
{
	final MapLayer2D owner;

	StopAction (MapLayer2D owner, String title)
	{
		super (title);
		this.owner = owner;
	}

	@Override
	public void execute ()
	{
		owner.guidance.getRoute ().saveAsync ();
		owner.guidance.setEditing (false);
	}
}
