/*
 * A plugin whose start passes PluginLoader's application to KeyAssign.init, which can throw
 * LocalizedException.
 */
package unnamed;

/**
 * Starts KeyAssign when enabled.
 */
final class KeyAssignLoader extends Plugin {
	KeyAssignLoader(String name,boolean defaultValue) {
		super(name,defaultValue);
	}
	
	public void start() throws LocalizedException {
		KeyAssign.init(PluginLoader.app);
	}
}
