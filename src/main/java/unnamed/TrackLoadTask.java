package unnamed;

import fendelor.location.LocationSearchDialog;
import fendelor.map.MapList;

public class TrackLoadTask extends BackgroundTask {
	final LocationSearchDialog dialog;
	final MapList list;
	final GeoPoint2 center;
	
	public TrackLoadTask(LocationSearchDialog dialog, MapList list, GeoPoint2 center) {
        super();
		this.dialog = dialog;
		this.list = list;
		this.center = center;
    }

    /**
     * Runs as a background task. The list is only refreshed in onComplete when no error was
     * recorded.
     */
    @Override
    public void execute() {
		list.setLocation(center, dialog.getMap());
    }

	@Override
	public void onComplete() {
		if(error == null) {
			list.refresh();
		} else {
			AppLog.logFailure("0096 Open track failed!", error);
		}
	}
}
