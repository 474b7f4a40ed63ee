package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.location.LocationSearchDialog;

/**
 * LocationSearchDialog that hands chosen locations to the current map view or
 * the browser.
 */
class LocationSearchHandler extends LocationSearchDialog {
	final LocationSearchTask owner;

	LocationSearchHandler(LocationSearchTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void hide() {
		if (LocationSearchDialog.getCurrentList() != null) {
			if (!NavBrowser.getSearchMenu(owner.browser)
					.contains((Object) NavBrowser.getSearchResultItem())) {
				NavBrowser.getSearchMenu(owner.browser)
						.add(NavBrowser.getSearchResultItem());
				NavBrowser.getSearchMenu(owner.browser).flush();
			}
		} else {
			NavBrowser.getSearchMenu(owner.browser)
					.remove((Object) NavBrowser.getSearchResultItem());
			NavBrowser.getSearchMenu(owner.browser).flush();
		}
		// return ScreenItem
		GuiMaster.getDisplay()
				.setDisplay(NavBrowser.getMapScreen(owner.browser).getCanvas());
	}

	/**
	 * Do action with selected item
	 * 
	 * @return true if other action handled
	 */
	@Override
	public boolean onLocationChosen(ItemRenderer startItem, GeoPoint2 location) {
		boolean handled = false;
		// A selection from the map's own selected item goes to the map view as LOCATION_CHOSEN and
		// returns false; anything else goes to the browser's event handler.
		if (startItem == NavBrowser.getCurrentMapView(owner.browser)
				.getTarget()) {
			NavBrowser.getCurrentMapView(owner.browser)
					.addMarker(NavAction.SHOW_POINT, location);
		} else {
			// Action dependet on loaded item!
			handled = NavBrowser.instance.handleEvent(startItem, location,
					false);
		}
		return handled;
	}

	/**
	 * Return map to lookup position(s)
	 * 
	 */
	@Override
	public ItemRenderer getMap() {
		return NavBrowser.getCurrentMapView(owner.browser).getTarget();
	}

}
