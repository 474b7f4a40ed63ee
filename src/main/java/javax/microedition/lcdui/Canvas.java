package javax.microedition.lcdui;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.CommandListener;
import unnamed.FlingListener;
import unnamed.FrameLayoutHost;
import unnamed.Graphics;
import unnamed.Label;
import unnamed.MultiTouchListener;
import unnamed.ScreenItem;
import unnamed.Segment;

/**
 * A screen the program paints itself (MIDP Canvas): an Android View that paints through the
 * program's Graphics and turns keys and touches into the MIDP callbacks. ScreenManager shows it as
 * the content view, through the view d() returns.
 */
public abstract class Canvas extends View implements ScreenItem, FrameLayoutHost {
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;

	/** the device's display */
	public Display a;
	/** detects flings; FlingListener stores their speed in f and g */
	public GestureDetector b;
	/** time of the last pointer move */
	public long e;
	/** speed of the last fling, in pixels per second */
	public float f, g;

	final Graphics graphics = new Graphics();
	final Vector commands = new Vector();
	CommandListener listener;
	Label ticker;
	boolean frameLayout;
	DisplayLayout host;
	/** painters attached before the host was made; added when it is made */
	final Vector painters = new Vector();

	protected Canvas() {
		super(MIDlet.getContext());
		// The display is fetched once, when the canvas is made.
		a = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		b = new GestureDetector(getContext(), new FlingListener(this));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** paints the canvas */
	protected abstract void a(Graphics g);

	/** key pressed */
	protected void b(int keyCode) {
		h();
	}

	/** key released */
	protected void c(int keyCode) {
		h();
	}

	/**
	 * By default a repeat counts as a new press.
	 */
	protected void keyRepeated(int keyCode) {
		b(keyCode);
	}

	/** pointer pressed */
	public void a(int x, int y) {
		requestFocus();
	}

	/** pointer dragged */
	public void b(int x, int y) {
		h();
	}

	/** pointer released */
	public void c(int x, int y) {
		h();
	}

	/** two pointers pressed */
	public void a(int x1, int y1, int x2, int y2) {
		// The two-pointer callbacks pass on only the first pointer, so a plain Canvas sees single
		// touches.
		a(x1, y1);
	}

	/** two pointers released */
	public void b(int x1, int y1, int x2, int y2) {
		c(x1, y1);
	}

	/** two pointers dragged */
	public void c(int x1, int y1, int x2, int y2) {
		b(x1, y1);
	}

	/** the size has changed */
	protected void d(int w, int h) {
		h();
	}

	/** repaint */
	public void h() {
		// postInvalidate works from any thread; the paint happens later on the UI thread.
		postInvalidate();
	}

	/** repaint of a region */
	public void d(int x, int y, int w, int h) {
		// Right and bottom are exclusive. For example d(10, 20, 30, 40) repaints x 10..40 and y
		// 20..60.
		postInvalidate(x, y, x + w, y + h);
	}

	/** repaint at once when on the UI thread */
	public void i() {
		// invalidate() is only allowed on the UI thread; other threads post the repaint.
		if (Thread.currentThread() == getContext().getMainLooper().getThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/** repaint */
	public void j() {
		h();
	}

	/** the game action of a key */
	public int a(int keyCode) {
		return gameAction(keyCode);
	}

	public int getGameAction(int keyCode) {
		return gameAction(keyCode);
	}

	public void a(Segment command) {
		addCommand(command);
	}

	public void addCommand(Segment command) {
		// Duplicates are ignored and the order of adding is kept; unlike Displayable, this does
		// not sort by priority.
		if (!commands.contains(command)) {
			commands.addElement(command);
		}
	}

	public void removeCommand(Segment command) {
		commands.removeElement(command);
	}

	@Override
	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	@Override
	public void setMenu(Segment command) {
		addCommand(command);
	}

	@Override
	public void setTicker(Label ticker) {
		this.ticker = ticker;
	}

	public void setFullScreenMode(boolean fullScreen) {
		Context c = getContext();
		// With any other context the call does nothing.
		if (c instanceof Activity) {
			if (fullScreen) {
				((Activity) c).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				((Activity) c).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/** the view that shows the canvas: its frame layout, or the canvas itself */
	public View d() {
		if (!frameLayout) {
			// Sets a new touch listener on each call while there is no frame layout.
			setOnTouchListener(new MultiTouchListener());
			return this;
		}
		// The host is built once. The queued painters are moved over, then cleared, so none is
		// added twice.
		if (host == null) {
			host = new DisplayLayout() {
			};
			DisplayLayout.a(host).addView(this);
			for (int i = 0; i < painters.size(); i++) {
				host.queueAdd(painters.elementAt(i));
			}
			painters.removeAllElements();
		}
		return host;
	}

	@Override
	public void setFrameLayout(boolean frameLayout) {
		this.frameLayout = frameLayout;
	}

	@Override
	public void attachPainter(Object painter) {
		if (host != null) {
			host.queueAdd(painter);
		} else if (!painters.contains(painter)) {
			painters.addElement(painter);
		}
	}

	@Override
	public void detachPainter(Object painter) {
		if (host != null) {
			host.queueRemove(painter);
		} else {
			painters.removeElement(painter);
		}
	}

	@Override
	public void onHide() {
		clearFocus();
	}

	@Override
	public Object getView() {
		return this;
	}

	@Override
	public Object getCanvasView() {
		return this;
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		graphics.setCanvas(canvas);
		graphics.width = getWidth();
		graphics.height = getHeight();
		graphics.setFont(null); // as in MIDP, each paint starts with the default font
		a(graphics);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		d(w, h);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the first command whose a() is 2, but only when a listener is set. Otherwise
		// toMidpKey maps Back to 0, and Android handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
			for (int i = 0; i < commands.size(); i++) {
				Segment c = (Segment) commands.elementAt(i);
				if (c.a() == 2) {
					listener.commandAction(c, this);
					return true;
				}
			}
		}
		int key = toMidpKey(keyCode, event);
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// Repeats go to keyRepeated, which by default presses again.
		if (event.getRepeatCount() > 0) {
			keyRepeated(key);
		} else {
			b(key);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = toMidpKey(keyCode, event);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		c(key);
		return true;
	}

	/** The MIDP key code of an Android key: -1..-5 for the pad, the character for others, else 0. */
	static int toMidpKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return 0;
		default:
			// Keys without a character give 0 and go to Android unhandled.
			return event != null ? event.getUnicodeChar() : 0;
		}
	}

	/** The game action of a MIDP key code: the pad or the keys 2, 4, 5, 6, 8. */
	static int gameAction(int keyCode) {
		// Both the pad codes and the digit characters map to actions; for example '2' gives UP.
		// Any other key, including -6 for Menu, gives 0.
		switch (keyCode) {
		case -1:
		case '2':
			return UP;
		case -2:
		case '8':
			return DOWN;
		case -3:
		case '4':
			return LEFT;
		case -4:
		case '6':
			return RIGHT;
		case -5:
		case '5':
			return FIRE;
		default:
			return 0;
		}
	}
}
