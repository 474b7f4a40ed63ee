/*
 * Preloader shown after a confirmed choice on a busy map; when hidden it makes the map screen the
 * HTTP listener again and shows it.
 */
package unnamed;

import fendelor.map.MapPreloader;

class MapCloseLoader extends MapPreloader
{
	final ConfirmDialogListener owner;
	
	MapCloseLoader(ConfirmDialogListener listener, GeoPoint2[] points, MapAtlas atlas)
	{
		super(points, atlas);
		owner= listener;
	}
	
	@Override
	public void hide()
	{
		HttpClient.getInstance().setListener(owner.owner.selfRef);
		GuiMaster.getDisplay().setCurrent(owner.owner.selfRef);
	}
}
