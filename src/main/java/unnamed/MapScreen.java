package unnamed;

/**
 * Map screen that passes its descriptor and controllable straight to MapView2.
 */
public class MapScreen extends MapView2
{
	public MapScreen (MapDescriptor m, Controllable o)
	{
		super (m, o);
	}
}
