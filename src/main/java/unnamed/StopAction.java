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
		Track route = owner.guidance.getRoute ();
		route.save (route.format); // the whole track replaces the file, named with its length
		// Editing ends only after save returns; a save that throws leaves editing on.
		owner.guidance.setEditing (false);
	}
}
