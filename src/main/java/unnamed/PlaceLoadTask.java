/*
 * Background step after a map entry is chosen: positions a MapAtlas at the list's center and
 * passes the choice to the search dialog, then clears the ticker and either hides the dialog or
 * logs the error.
 */
package unnamed;

import fendelor.location.LocationSearchDialog;

class PlaceLoadTask extends BackgroundTask {
    
	final MapListListener list;
	final ItemRenderer place;

	PlaceLoadTask(MapListListener lis, ItemRenderer po) {
		super();
		list = lis;
		place = po;
	}

	@Override
	public void execute() {
		if (place instanceof MapAtlas) {
			((MapAtlas) place).setCurrentByLocation(list.center);
		}
		LocationSearchDialog.getDialog(list.dialog).onLocationChosen(place, list.center);
	}

	@Override
	public void onComplete() {
		LocationSearchDialog.getResultList(list.dialog).setTicker(null);
		if (error == null) {
			LocationSearchDialog.getDialog(list.dialog).hide();
		} else {
			AppLog.logFailure("ERR:", error);
		}
	}
}
