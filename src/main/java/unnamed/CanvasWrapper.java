package unnamed;

import javax.microedition.lcdui.Canvas;

public class CanvasWrapper {

	private Canvas canvas;

	/**
	 * The three pointer handlers ignore events; sizes are read from the wrapped canvas.
	 */
	public CanvasWrapper(Canvas displayable) {

		canvas = displayable;

	}

	public float getWidth() {
		return canvas.getWidth();
	}

	public float getHeight() {
		return canvas.getHeight();
	}

	/** The speed of the last drag: none, the pointer handlers record nothing. */
	public float getScaleX() {
		return 0;
	}

	public float getScaleY() {
		return 0;
	}

	public void pointerPressed(int x, int y){
	}

	public void pointerReleased(int x, int y){
	}

	public void pointerDragged(int x, int y){
	}
}
