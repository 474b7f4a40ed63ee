/*
 * A plugin whose start passes PluginLoader's application to LiveTracking.initPlugin and declares
 * no checked exception.
 */
package unnamed;

/**
 * Starts LiveTracking when enabled.
 */
final class LiveTrackingLoader extends Plugin {
	LiveTrackingLoader(String name,boolean defaultValue) {
		super(name,defaultValue);
	}
	
	public void start() {
		LiveTracking.initPlugin(PluginLoader.app);
	}
}
