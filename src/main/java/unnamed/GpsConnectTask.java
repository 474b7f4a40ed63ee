/*
 * Background task that starts GPS with priority 1 and then switches the map screen to active.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class GpsConnectTask extends BackgroundTask
{
	final NavBrowser	browser;

	public GpsConnectTask( final NavBrowser browser )
	{
		this.browser = browser;
	}

	public void execute()
	{
		try {
			NavBrowser.getGpsManager( this.browser ).startWithPriority( 1 );
			NavBrowser.getMapScreen( this.browser ).setMapActive( true );
		}
		catch( Exception e ) {
			try {
				// A failing settings write is ignored, so the toast and the log still happen.
				Settings2.getInstance().set( "gps connected", "false" );
			}
			catch( Exception ignored ) {
			}
			Dialogs.showToast( "Fehler", "GPS Verbinden fehlgeschlagen" );
			AppLog.logErrorWithCause( "reconnect to GPS failed!", e );
		}
	}
}
