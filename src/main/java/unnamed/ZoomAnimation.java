package unnamed;

/**
 * Runs in the background after the 2D map view got a track to show: unless the position was
 * already changed, the view moves to the track's first point; the route and POI panes then take the track;
 * with report the info bar then shows the new centre.
 */
class ZoomAnimation implements Runnable
{
	final MapLayer2D owner;
	final boolean keepPosition;
	final Track track;
	final boolean report;

	ZoomAnimation (MapLayer2D owner, boolean keepPosition, Track track, boolean report)
	{
		this.owner = owner;
		this.keepPosition = keepPosition;
		this.track = track;
		this.report = report;
	}

	public void run ()
	{
		MapDescriptor map = owner.mapData;
		// An empty track or a missing map leaves the position as it is.
		if (!keepPosition && map != null && track.getPointCount () > 0)
		{
			TrackPoint first = track.getPoint (0);
			owner.moveTo (map.toXy (first), first);
		}
		// The route and POI panes take the new track's points here: the move's propagateAnchor skips
		// them while an animation (the track loading's ProgressBar) paints the canvas.
		owner.guidance.applyAnchor ();
		owner.overlay.applyAnchor ();
		// The centre is read after the move, so the info bar shows the track's first point.
		if (report)
		{
			owner.logo.setCenter (owner.getCenter ());
		}
		// The refresh runs in every case, so the panes' new points get drawn.
		owner.refresh ();
	}
}
