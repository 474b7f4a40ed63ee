package unnamed;

/**
 * The 2D map view's map screen: it repaints the view as tiles arrive and, with the "map next"
 * setting, opens the best map for the centre when the edge of the map is reached.
 */
class EngineFactory extends MapScreen
{
	final MapLayer2D owner;

	EngineFactory (MapLayer2D owner, MapDescriptor map, Controllable logo)
	{
		super (map, logo);
		this.owner = owner;
	}

	@Override
	public void onStateChanged (int state)
	{
		// Only state 4 looks for a next map. A failure to open it is logged, and the repaint below
		// still runs for every state.
		if (state == 4)
		{
			ItemRenderer current = owner.getTarget ();
			GeoPoint2 center = owner.getCenter ();
			if (current != null && center != null)
			{
				ItemRenderer next = MapAtlas.findBestMatch (current, center, null);
				if (next != null)
				{
					try
					{
						// opens through the licence check of setLayerWithCheck
						owner.findRoute (next, current, center);
					} catch (Exception e)
					{
						AppLog.logErrorWithCause ("0002 Öffnen der Karte \"@\" fehlgeschlagen! " + next.name, e);
					}
				}
			}
		}
		owner.refresh ();
	}
}
