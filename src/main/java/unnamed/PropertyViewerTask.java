/*
 * Reloads a new property viewer's properties in the background, then shows its main menu, or logs
 * the failure if an error was recorded.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.PropertyViewerMe;

/**
 * Create PropertyViewer in background.
 * 
 */
public class PropertyViewerTask extends BackgroundTask {

	final NavBrowser browser;
	/**
	 * Created together with the task, so construction runs on the caller's thread.
	 */
	PropertyViewerMe viewer = new PropertyViewerMe();

	public PropertyViewerTask(NavBrowser browser2) {
		super();
		this.browser = browser2;
	}

	@Override
	public void execute() {
		viewer.reloadProperties();
	}

	@Override
	public void onComplete() {
		if (error == null) {
			viewer.returnToMainMenu();
		} else {
			AppLog.logFailure("0045 Failed to create PropertyViewerMe!", error);
		}
	}

}
