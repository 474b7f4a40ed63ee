package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Background task that starts the GPS manager with arguments 2 and 6 and ignores any exception
 * from doing so.
 */
public class MapLoadTask extends BackgroundTask
{
	final NavBrowser	browser;

	public MapLoadTask( final NavBrowser browser )
	{
		this.browser = browser;
	}

	public void execute()
	{
		try {
			NavBrowser.getGpsManager( this.browser ).start( 2, 6 );
		}
		catch( Exception ignored ) {
		}
	}
}
