/*
 * Plugin whose start hook calls TrackStatisticPlugin.initPlugin with the app held by PluginLoader.
 */
package unnamed;

final class TrackStatisticLoader extends Plugin {
	TrackStatisticLoader(String name,boolean defaultValue) {
		super(name,defaultValue);
	}
	
	public void start() throws LocalizedException {
		TrackStatisticPlugin.initPlugin(PluginLoader.app);
	}
}
