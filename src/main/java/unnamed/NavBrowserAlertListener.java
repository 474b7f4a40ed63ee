/*
 * Handles a browser alert: a command with index 7 clears the app's busy state, and any other
 * command re-runs the startup check with (false, true).
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class NavBrowserAlertListener implements CommandListener
{
	final NavBrowser	browser;

	public NavBrowserAlertListener( final NavBrowser browser )
	{
		this.browser = browser;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		if( command.getIndex() == 7 ) {
			AppHolder.getApp().setBusy( false );
		}
		else {
			this.browser.checkStartup( false, true );
		}
	}
}
