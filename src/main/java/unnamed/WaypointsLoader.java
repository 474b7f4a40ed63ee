/*
 * Plugin whose start hook initializes WaypointsPlugin with PluginLoader's app.
 */
package unnamed;

final class WaypointsLoader extends Plugin {
	WaypointsLoader(String name,boolean defaultValue) {
		super(name,defaultValue);
	}
	
	public void start() throws LocalizedException {
		WaypointsPlugin.initPlugin(PluginLoader.app);
	}
}
