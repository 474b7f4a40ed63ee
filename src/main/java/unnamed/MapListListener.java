/*
 * Reacts to a map list selection for the location search dialog: a chosen entry shows the
 * searching view and loads the place in the background with PlaceLoadTask, while a null entry
 * returns to the result list.
 */
package unnamed;

import fendelor.location.LocationSearchDialog;
import fendelor.map.MapList;

public class MapListListener extends MapList {
	final LocationSearchDialog dialog;
	final GeoPoint2 center;
	
    public MapListListener(LocationSearchDialog dialog, GeoPoint2 center) {
    	super();
		this.dialog = dialog;
		this.center = center;
    }

	@Override
	public void onMapSelected(int idx, ItemRenderer portal) {
		if (portal != null) {
			LocationSearchDialog.getDialog(dialog).showSearching();
		    TaskExecutor.execute(new PlaceLoadTask(this, portal));
	    } else {
	        showFailure();
	    }
	}
	
    public void showFailure() {
		LocationSearchDialog.getDialog(dialog).returnToList();
    }
}
