/*
 * A 3D map view built on the given panel that also keeps a reference to its browser.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class BrowserLayer extends Map3DView
{
	final NavBrowser	browser;

	public BrowserLayer( final NavBrowser browser, Panel panel )
	{
		super( panel );
		this.browser = browser;
	}
}
