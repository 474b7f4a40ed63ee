/*
 * Property viewer that only keeps a reference to the browser it was built for.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.PropertyViewerMe;

public class BrowserPropertyViewer extends PropertyViewerMe {

	final
	NavBrowser browser;

	public BrowserPropertyViewer(NavBrowser browser2) {
		super();
		this.browser = browser2;
	}

}
