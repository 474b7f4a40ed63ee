package unnamed;

/**
 * Common interface for ScreenManager window/view handling.
 */
public interface ScreenItem {	
	/**
	 * The back command, shared by all implementations (GuiMaster.backCommand).
	 */
	Segment defaultStyle = new Segment("Zurück", 2, 1);

	public abstract void onHide();
	public abstract Object getView();
	public abstract Object getCanvasView();
	public abstract boolean isShown();
	public abstract int getWidth();
	public abstract void setTicker(Label navigationTitle);
	public abstract void setCommandListener(CommandListener commandListener);
	public abstract void setMenu(Segment defaultStyle);
	public abstract void removeCommand(Segment command);
}
