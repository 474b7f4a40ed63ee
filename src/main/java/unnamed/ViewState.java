package unnamed;

/**
 * What the 2D map view is heading for; the view drops the target when the GPS fix is lost or the
 * map stops.
 */
class ViewState
{
	final MapLayer2D owner;

	GeoPoint2 target;

	/**
	 * A new state starts without a target; only the owner is set.
	 */
	ViewState (MapLayer2D owner)
	{
		this.owner = owner;
	}
}
