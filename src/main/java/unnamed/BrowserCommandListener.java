/*
 * Handles a command on a browser prompt: a command with index 7 clears the app's busy state, and
 * any other command re-runs the browser's startup check with (true, false).
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class BrowserCommandListener implements CommandListener
{
	final NavBrowser	browser;

	public BrowserCommandListener( final NavBrowser browser )
	{
		this.browser = browser;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		if( command.getIndex() == 7 ) {
			AppHolder.getApp().setBusy( false );
		}
		else {
			this.browser.checkStartup( true, false );
		}
	}
}
