/*
 * A message manager created with a name and app that also keeps a reference to its browser.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.nms.NmsManager;

public class BrowserNmsManager extends NmsManager
{
	final NavBrowser	browser;

	public BrowserNmsManager( final NavBrowser browser, final String name, final App app )
	{
		super( name, app );
		this.browser = browser;
	}
}
