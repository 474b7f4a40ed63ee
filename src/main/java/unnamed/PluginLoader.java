/*
 * Keeps the app in a static field that the plugins' start methods read, so load sets it before
 * creating them. Bits of app.getHeight() choose the optional plugins, e.g. 0x0005 creates the
 * KeyAssign and TrackSearch loaders; shutdown clears each plugin's statics, then the app.
 */
package unnamed;

public class PluginLoader {
	static App app;

	static public void shutdown() {
		KeyAssign.reset(app);
		LiveTracking.reset(app);
		TrackSearch.shutdown(app);
		TrackStatisticPlugin.shutdown(app);
		WaypointsPlugin.shutdown(app);
		app = null;
	}
		
	static public void load(App app) {
		PluginLoader.app = app;
		int fv = app.getHeight();
		if((fv & 0x0001) != 0)
			new KeyAssignLoader(KeyAssign.getName(),true);
		if((fv & 0x0004) != 0)
			new TrackSearchPlugin(TrackSearch.getName(),AppHolder.isFullVersion());
		if((fv & 0x0008) != 0)
			new TrackStatisticLoader(TrackStatisticPlugin.getName(),true);
		if((fv & 0x0010) != 0)
			new WaypointsLoader(WaypointsPlugin.getName(),true);
		new FileSyncLoader(FileSyncMenuItem.getTitle(), DeviceInfo.isVendor(9));
		new LiveTrackingLoader(LiveTracking.getName(), true);
	}
		
}
