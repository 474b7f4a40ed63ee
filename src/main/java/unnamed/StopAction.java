package unnamed;

/**
 * Ends the drawing or editing of a track in the 2D map view.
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
		owner.guidance.setEditing (false);
	}
}
