/*
 * Ties the map management dialog to the browser that the creating MapDialogTask holds. Most
 * methods reach the browser's current map view or GPS manager through static accessors, some
 * through the shared browser instance and some through the parent's browser. A current map view
 * may be absent, and the query methods then fall back to null or false.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.MapManagementDialog;

class BrowserMapDialog extends MapManagementDialog
{
	final MapDialogTask			parent;

	BrowserMapDialog( final MapDialogTask parent, App app, GeoPoint2 center )
	{
		super( app, center );
		this.parent = parent;
	}

	/**
	 * Loads the chosen map through the browser's static loader on the shared browser instance.
	 */
	public void openMap( ItemRenderer renderer ) throws InterruptedException
	{
		NavBrowser.loadMap( NavBrowser.instance, renderer, null, false );
	}

	public ItemRenderer getCurrentMap()
	{
		ItemRenderer renderer = NavBrowser.getCurrentMapView( NavBrowser.instance) == null ? null : NavBrowser.getCurrentMapView( NavBrowser.instance ).getTarget();
		return renderer;
	}

	public boolean isCurrentMapProtected()
	{
		// True only when a current map view exists and its isEmpty() reports true.
		boolean protect = NavBrowser.getCurrentMapView( NavBrowser.instance ) == null ? false : NavBrowser.getCurrentMapView( NavBrowser.instance ).isEmpty();
		return protect;
	}

	public void reloadList()
	{
		// Pauses the browser only when a current map view exists and is not empty.
		if ( NavBrowser.getCurrentMapView( this.parent.browser ) != null &&
				NavBrowser.getCurrentMapView( this.parent.browser ).isEmpty() == false ) {
			this.parent.browser.pause();
		}
	}

	public void attachUpdater( FrameListener listener )
	{
		NavBrowser.getGpsManager( this.parent.browser ).addFrameListener( listener );
	}

	public void removeHandler( FrameListener listener )
	{
		NavBrowser.getGpsManager( this.parent.browser ).removeFrameListener( listener );
	}

	public void closeDialog()
	{
		// Unregisters the inherited updater from the GPS manager first, so frames stop reaching
		// the dialog once the map screen is shown again.
		this.removeHandler( this.updater );
		GuiMaster.getDisplay().setCurrentView( NavBrowser.getMapScreen( this.parent.browser ) );
	}

	/**
	 * Closes first, then starts picking the download area on the map; throws if no current map view
	 * exists.
	 */
	public void refreshDisplay()
	{
		this.closeDialog();
		NavBrowser.getCurrentMapView( this.parent.browser ).setDetailed( true );
	}
}
