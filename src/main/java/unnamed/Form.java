package unnamed;

import java.util.Vector;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * A form drawn as a layer over the map: its widgets are painted on the layer canvas inside bounds.
 * The soft keys that LayerCanvas sends as keys (-7 back, -5 ok) run the added command of that type
 * (2 back, 4 ok); presses, releases and key releases reach onTap, onMouseMove and onKeyUp.
 */
public abstract class Form extends CanvasLayer {
	/** The area the form paints in: the whole canvas. */
	protected Bounds bounds = new Bounds(0, 0, getWidth(), getHeight());
	private Vector commands = new Vector();
	private CommandListener listener;

	public void addCommand(Segment command) {
		// Each command is kept once; a second add of an equal command is ignored.
		if (!commands.contains(command))
			commands.addElement(command);
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	/**
	 * Height kept free at the bottom for the map's menu button, which is drawn 12 pixels above
	 * the bottom edge.
	 */
	public int getBottomInset() {
		return NavBrowser.getMapScreen(NavBrowser.instance).overlay.buttonHeight + 12;
	}

	/**
	 * A form lies over the map screen (rank 2).
	 */
	public int getRank() {
		return 3;
	}

	public void onShow() {
		show();
	}

	public void onHide() {
		close();
	}

	@Override
	public void relayout() {
		bounds.set(0, 0, getWidth(), getHeight());
	}

	/**
	 * These call the CanvasLayer handlers through super. Calling this.pointerPressed and the like
	 * would recurse through the overrides below.
	 */
	public boolean onTap(int x, int y) {
		return super.pointerPressed(x, y);
	}

	public boolean onMouseMove(int x, int y) {
		return super.pointerReleased(x, y);
	}

	public boolean onKeyUp(int key) {
		return super.keyReleased(key);
	}

	@Override
	public boolean pointerPressed(int x, int y) {
		return onTap(x, y);
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		return onMouseMove(x, y);
	}

	@Override
	public boolean keyReleased(int key) {
		return onKeyUp(key);
	}

	/**
	 * The back soft key runs the back command, the ok soft key the ok command.
	 */
	@Override
	public boolean keyPressed(int key) {
		// -7 gives type 2 (back), -5 type 4 (ok), and any other key type 0. So other keys run only
		// a command of type 0, and the first matching command in add order wins.
		int type = key == -7 ? 2 : key == -5 ? 4 : 0;
		for (int i = 0; i < commands.size(); i++) {
			Segment command = (Segment) commands.elementAt(i);
			if (command.a() == type) {
				// A listener must be set once a matching command exists, or this throws
				// NullPointerException.
				listener.commandAction(command, canvas);
				return true;
			}
		}
		return false;
	}
}
