package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Passes selected track-menu items that the base list did not handle to the browser, and always
 * reports them as consumed.
 */
public class TrackMenuHandler extends ChoiceList
{
	final NavBrowser	browser;

	public TrackMenuHandler( final NavBrowser browser )
	{
		this.browser = browser;
	}

	public boolean handleEvent( boolean selected, Object item, int index )
	{
		if( !super.handleEvent( selected, item, index ) && selected ) {
			this.browser.handleItemAction( item );
		}
		return true;
	}

	public String toString()
	{
		// Fixed tag that identifies this menu.
		return "TRACKMENU";
	}
}
