/*
 * Choice list that passes each selected item to the browser when the base list leaves the event
 * unhandled.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class BrowserEventHandlerAlt extends ChoiceList {

	final
	NavBrowser browser;

	public BrowserEventHandlerAlt(NavBrowser browser2) {
		super();
		this.browser = browser2;
	}

	@Override
	public boolean handleEvent(boolean isSelectionEvent, Object item, int index) {
		if (!(super.handleEvent(isSelectionEvent, item, index))) {
			if (isSelectionEvent) {
				browser.handleItemAction(item);
			}
		}
		// The event is always reported as consumed, whether or not the browser acted on it.
		return true;
	}
}
