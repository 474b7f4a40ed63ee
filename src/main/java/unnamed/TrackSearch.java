/*
 * Adds a tour search entry to the cache store and an entry to the waypoint opener, both routed to
 * onAction by an Integer code. Code 1 opens a TourSearchForm after checking map storage; code 2
 * reopens the last results when there are any. showActivationDialog builds a form whose
 * ActivationDialogListener chooses between requesting a license and running the given task.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.ImageItem;

public class TrackSearch implements Callback {

	static int searchState = DeviceInfo.getInstance().depth;
    static TrackSearch instance;
	static App app;
    
    private TrackSearch() { }
    
	public static String getName() {
		return "TrackSearch";
	}
	
	public static void init(App app) {
		TrackSearch.app = app;
		instance = new TrackSearch();
		TrackSearch.app.getCacheStore().register("Tourensuche", "tsearch.png", instance,new Integer(1));
		TrackSearch.app.getCacheStore().flush();
		WaypointOpener.register(instance,new Integer(2));
	}

	public static void shutdown(App app) {
		TrackSearch.app = null;
		instance = null;
	}

	/**
	 * With network available, map loading is switched off and a form in mode 1 opens; without it,
	 * loading is switched on and mode 2 is used.
	 */
	static void toggleSearch() {
		if(AppHolder.isNetworkAvailable()) {
			MapLoader.getInstance().setLoadEnabled(false);
			GuiMaster.getDisplay().setCurrent(new TourSearchForm(1));
		} else {
			MapLoader.getInstance().setLoadEnabled(true);
			GuiMaster.getDisplay().setCurrent(new TourSearchForm(2));
		}
	}

	public void onAction(Object action) {
		if(!(action instanceof Integer))
			return;
		switch(((Integer)action).intValue()) {
		case 1:
			if(MapDownloadTask.isMapStorageReady())
				toggleSearch();
			else
				MapDownloadTask.checkNetworkMaps(new TourSearchForm(1),null);
			break;
		case 2:
			// Mode 0 reruns the search locally and shows its result list directly.
			if(TourSearchForm.hasPreviousResult()) {
				TourSearchForm tw = new TourSearchForm(0);
				tw.startLocalSearch();
				GuiMaster.getDisplay().setCurrent(tw.resultList);
			}
			break;
		default:
			return;
		}
	}

	static public void showActivationDialog(final BackgroundTask task) {
		ActivationDialogListener dlg = new ActivationDialogListener(task);
		ChoiceGroup cgActivation = new ChoiceGroup("Tourenbeschreibung laden",1);
		cgActivation.append("ohne Aktivierung(und ohne Track)",ImageLoader.getIcon("reload.png"));
		cgActivation.append("mit Aktivierung",ImageLoader.getIcon("reload.png"));
		// Preselects the second option, which ActivationDialogListener treats as a license
		// request.
		cgActivation.setSelectedIndex(1, true);			
		Dialogs.showCustomForm("Tourenservice-Aktivierung",new Item[] {
													cgActivation,
													new ImageItem("Hinweis: F\u00fcr die Lizenz-Aktivierung wird eine sichere und verschl\u00fcsselte Verbindung aufgebaut.",ImageLoader.getIcon("trust.png"),1,null)
												},
												null,dlg, null, new Segment[] {
													GuiMaster.backCommand,
													Dialogs.btnNext
												});
	}
}
