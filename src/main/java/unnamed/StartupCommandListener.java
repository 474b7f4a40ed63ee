/*
 * Handles the startup prompt. A command with index 7 sends a visit-counter request, when a network
 * is available, and clears the app's busy state. Any other command shows returnScreen if one was
 * given and runs StartupRunnable asynchronously.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class StartupCommandListener implements CommandListener
{
	final NavBrowser	browser;
	final ScreenItem	returnScreen;

	public StartupCommandListener( final NavBrowser browser, final ScreenItem returnScreen )
	{
		this.browser = browser;
		this.returnScreen = returnScreen;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		if( command.getIndex() == 7 ) {
			if ( AppHolder.isNetworkAvailable() )
			{
				TaskExecutor.execute( new VisitCounterTask( this ) );
			}

			AppHolder.getApp().setBusy( false );
		}
		else {
			if( this.returnScreen != null ) {
				GuiMaster.getDisplay().setCurrentView( this.returnScreen );
			}
			GuiMaster.runAsync( new StartupRunnable( this ) );
		}
	}
}
