/*
 * Background task that loads contacts and afterwards stores "false" under the settings key held in
 * url. A failure is logged; on success, an open property viewer is switched to group 0x20.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.PropertyViewerMe;

public class PimExportTask extends BackgroundTask
{
	final NavBrowser	browser;
	final String		url;

	public PimExportTask( final NavBrowser browser, String url )
	{
		this.browser = browser;
		this.url = url;
	}

	public void execute()
	{
		NmsMessage.loadContacts( true );
	}

	public void onComplete()
	{
		try {
			Settings2.getInstance().set( this.url, "false" );
		}
		catch( Exception e ) {
			// A failing settings write is kept in error, so it is logged the same way as a failure
			// during loading.
			this.error = e;
		}
		if( this.error != null ) {
			AppLog.logFailure( "PIM Error!", this.error );
		}
		else {
			ScreenItem view = GuiMaster.getDisplay().getActiveView();
			if( view instanceof PropertyViewerMe ) {
				( (PropertyViewerMe)view ).showGroupById( 0x20 );
			}
		}
	}
}
