package unnamed;

/**
 * The 2D map view's logo: a MapLogo whose zoom animations run on the map layer's canvas.
 */
public class MapLogoLayer extends MapLogo
{
	private final MapLayer2D owner;

	/** set by the map view while a zoom animation of the logo runs; RepaintTask clears it */
	public boolean animating;

	public MapLogoLayer (MapLayer2D owner, String imageFileName, String title, int width, int height)
	{
		super (imageFileName, title, width, height);
		this.owner = owner;
	}

	@Override
	public void bindView (Animation animation)
	{
		// The animation runs on the map layer's canvas, so it is handed to the owner instead of
		// bound here.
		owner.setAnimation (animation);
	}
}
