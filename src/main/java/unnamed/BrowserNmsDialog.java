/*
 * Handles message items for the browser's map. filterItem turns a message's location into a hidden
 * track point, animates it, and then either marks it on the current map view or passes it to the
 * browser's event handler. resetState refreshes the map screen when a save flag was pending and
 * shows that screen again.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.nms.NmsManagementDialog;

public class BrowserNmsDialog extends NmsManagementDialog
{
	final NavBrowser	browser;

	public BrowserNmsDialog( final NavBrowser browser )
	{
		super();
		this.browser = browser;
	}

	public void resetState()
	{
		// The map screen is refreshed only when consumeSavingFlag returns true; it is shown in
		// either case.
		if( NmsMessage.consumeSavingFlag() ) {
			NavBrowser.getMapScreen( this.browser ).refresh();
		}
		GuiMaster.getDisplay().setCurrentView( NavBrowser.getMapScreen( this.browser ) );
	}

	public boolean filterItem( ItemRenderer renderer, NmsMessage item )
	{
		GeoPoint2 location = item.getLocation();
		if ( location != null ) {
			// The location is wrapped as a hidden track point carrying the message text; a null
			// location is passed on unchanged.
			location = new TrackPoint( location, item.getMessage(), null );
			( (TrackPoint)location ).setHidden( true );
			PoiManager.getInstance().animate( (TrackPoint)location, null );
		}

		boolean handled;
		// When the renderer is the current view's own target, the point is added as a SHOW_POINT
		// marker and the method returns false; for any other renderer the browser's handleEvent
		// decides the result.
		if ( renderer == NavBrowser.getCurrentMapView( browser ).getTarget() ) {
			NavBrowser.getCurrentMapView( this.browser ).addMarker( NavAction.SHOW_POINT, location );
			handled = false;
		}
		else {
			handled = NavBrowser.instance.handleEvent( renderer, location, false );
		}

		return handled;
	}

	public ItemRenderer getRenderer()
	{
		// Needs a current map view; without one this call fails.
		return NavBrowser.getCurrentMapView( browser ).getTarget();
	}
}
