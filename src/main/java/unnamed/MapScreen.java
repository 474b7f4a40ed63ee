package unnamed;

/**
 * Map screen that passes its descriptor and controllable straight to MapView2.
 */
public class MapScreen extends MapView2
{
	/** set while the map view's hold-to-zoom runs */
	public boolean zooming;

	public MapScreen (MapDescriptor m, Controllable o)
	{
		super (m, o);
	}

	/** whether the whole map fits the view, so there is nothing to scroll */
	public boolean isFixed ()
	{
		return mapWidth <= viewWidth && mapHeight <= viewHeight;
	}

	/** whether a zoom or the logo's snapshot animation holds the map still */
	public boolean isAnimating ()
	{
		return zooming || frozen;
	}
}
