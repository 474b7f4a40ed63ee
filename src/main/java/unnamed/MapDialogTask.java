/*
 * Opens the map management dialog in three steps. onStart builds the dialog around the current
 * view's centre, or around null when there is no view. execute refreshes the map list and
 * registers the dialog with the browser. onComplete finishes the auto-open case or logs a failure.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.MapManagementDialog;

public class MapDialogTask extends BackgroundTask
{
	MapManagementDialog			mapDialog;
	final NavBrowser			browser;
	final boolean				showOverlay;
	final boolean				autoOpen;

	public MapDialogTask( final NavBrowser browser, boolean showOverlay, boolean autoOpen )
	{
		super();
		this.browser = browser;
		this.showOverlay = showOverlay;
		this.autoOpen = autoOpen;
	}

	/**
	 * execute depends on mapDialog, which is only created here.
	 */
	public void onStart()
	{
		GeoPoint2 center;
		if( NavBrowser.getCurrentMapView( this.browser ) == null ) {
			center = null;
		}
		else {
			center = NavBrowser.getCurrentMapView( this.browser ).getCenter();
		}
		this.mapDialog = new BrowserMapDialog( this, NavBrowser.instance, center );
	}

	public void execute()
	{
		this.mapDialog.refreshMapList( this.showOverlay, this.autoOpen );
		NavBrowser.setMapDialog( this.browser, this.mapDialog );
	}

	public void onComplete()
	{
		if( this.error == null ) {
			// Loading is resumed only when no overlay is requested and autoOpen is set.
			if( !this.showOverlay && this.autoOpen ) {
				this.mapDialog.resumeLoading();
				this.mapDialog.refreshOptions();
			}
		}
		else if( !this.mapDialog.initialized ) {
			AppLog.logFailure( "0006 Open MapManagementDialog failed!", this.error );
			this.error.printStackTrace();
		}
	}
}
