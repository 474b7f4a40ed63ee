/*
 * Gives a form item an Android View, the inner Surface, that paints through the item's paint
 * method and turns touches and keys into the MIDP pointer and key callbacks. repaint only asks
 * Android to redraw that view; the drawing itself happens later, in Surface.onDraw.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import unnamed.Graphics;

/**
 * An item that paints itself (MIDP CustomItem), through the program's Graphics.
 */
public abstract class CustomItem extends FormElement {
	final Surface surface;

	/** the view the item paints on */
	class Surface extends View {
		/**
		 * Reused for every paint; onDraw first points it at the new Android canvas and the view's
		 * current size.
		 */
		final Graphics graphics = new Graphics();

		Surface(Context context) {
			super(context);
			setFocusable(true);
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			graphics.setCanvas(canvas);
			graphics.width = getWidth();
			graphics.height = getHeight();
			paint(graphics, getWidth(), getHeight());
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Only down, move and up are forwarded, and returning true for every event keeps the
			// whole gesture on this view.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(x, y);
				break;
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
			int key = Canvas.toMidpKey(keyCode, event);
			// Keys without a MIDP code, such as back, go to the default Android handling.
			if (key == 0) {
				return super.onKeyDown(keyCode, event);
			}
			if (event.getRepeatCount() > 0) {
				keyRepeated(key);
			} else {
				keyPressed(key);
			}
			return true;
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			showNotify();
		}
	}

	protected CustomItem(String label) {
		super(label);
		surface = new Surface(getContext());
		addView(surface);
	}

	protected abstract void paint(Graphics g, int width, int height);

	protected void pointerPressed(int x, int y) {
		surface.requestFocus();
	}

	protected void pointerDragged(int x, int y) {
		repaint();
	}

	protected void pointerReleased(int x, int y) {
		repaint();
	}

	protected void keyPressed(int keyCode) {
		// The game action goes to traverse with a new zeroed visible rectangle, and the result
		// traverse returns is not used here.
		traverse(getGameAction(keyCode), getWidth(), getHeight(), new int[4]);
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/** called when the item is shown */
	protected void showNotify() {
		repaint();
	}

	/** moves within the item in the direction of the game action; false leaves the item */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect) {
		// By default the item keeps focus only for a key that has no game action.
		return dir == 0;
	}

	public void repaint() {
		surface.postInvalidate();
	}

	public void setPreferredSize(int width, int height) {
		surface.setMinimumWidth(width);
		surface.setMinimumHeight(height);
	}

	public int getGameAction(int keyCode) {
		return Canvas.gameAction(keyCode);
	}
}
