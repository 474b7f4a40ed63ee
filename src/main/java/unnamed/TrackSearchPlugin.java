/*
 * Plugin whose start hook initializes TrackSearch with PluginLoader's app.
 */
package unnamed;

final class TrackSearchPlugin extends Plugin {
	
	TrackSearchPlugin(String name,boolean defaultValue) {
		super(name,defaultValue);
	}
	
	public void start() {
		TrackSearch.init(PluginLoader.app);
	}
}
