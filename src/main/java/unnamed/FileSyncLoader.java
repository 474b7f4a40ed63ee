/*
 * Plugin whose start hook registers the file sync menu item with PluginLoader's app.
 */
package unnamed;

final class FileSyncLoader extends Plugin {
	FileSyncLoader(String name,boolean defaultValue) {
		super(name,defaultValue);
	}
	
	public void start() {
		FileSyncMenuItem.register(PluginLoader.app);
	}
}
