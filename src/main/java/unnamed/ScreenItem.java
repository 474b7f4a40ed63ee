package unnamed;

/**
 * Common interface for ScreenManager window/view handling.
 */
public interface ScreenItem {	
	/**
	 * Constant shared by all implementations, taken from App2 when the interface is loaded.
	 */
	Segment defaultStyle = App2.backCommand;

	public abstract void onHide();
	public abstract Object getView();
	public abstract Object getCanvasView();
	public abstract boolean isShown();
	public abstract int getWidth();
	public abstract void setTicker(Label navigationTitle);
	public abstract void setCommandListener(CommandListener commandListener);
	public abstract void setMenu(Segment defaultStyle);
}
