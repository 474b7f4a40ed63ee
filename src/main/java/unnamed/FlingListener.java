/*
 * Gesture callback that copies each fling's X and Y velocity into two fields of the given canvas.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.microedition.lcdui.Canvas;

public class FlingListener extends GestureDetector.SimpleOnGestureListener{

	final Canvas canvas;

	public FlingListener(Canvas parent){
		this.canvas=parent;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// velocity relative to 1 second
		canvas.f=velocityX;
		canvas.g=velocityY;
		// Returning true reports the fling as consumed by this listener.
		return true;
	}
}
