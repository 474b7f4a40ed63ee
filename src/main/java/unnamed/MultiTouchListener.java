/*
 * Routes touches on a view, or on the focused child of a FrameLayout, to a Canvas. Each event goes
 * to canvas.b first. One-pointer events then call a, b or c with one point, and multi-pointer
 * events call the four-coordinate versions. lastAction carries state between events, so a
 * two-pointer move right after a single down is treated as the second pointer going down. Events
 * on other views are not consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import javax.microedition.lcdui.Canvas;

public class MultiTouchListener implements View.OnTouchListener {
	int lastAction;

	/**
	 * Forwards single and two-pointer touch events to the focused canvas.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View view = v;
		if (v instanceof FrameLayout) {
			view = ((FrameLayout) v).getFocusedChild();
		}		
	
		if (view != null && view instanceof Canvas) {
			Canvas canvas = (Canvas) view;
			int cnt = event.getPointerCount();

			canvas.b.onTouchEvent(event);
			
			int action = event.getAction();			

			if (cnt <= 1) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					canvas.f = canvas.g = 0;
					canvas.a(x, y);
					lastAction = action;
					break;
				case MotionEvent.ACTION_MOVE:
					canvas.e = event.getEventTime();				
					canvas.b(x, y);
					break;
				case MotionEvent.ACTION_UP:
					canvas.c(x, y);
					break;
				}								
			} else {
				
				int x1 = (int) event.getX();
				int y1 = (int) event.getY();			
				// The second point is the last pointer, so with three pointers the middle one is
				// ignored.
				int x2 = (int) event.getX(cnt - 1);
				int y2 = (int) event.getY(cnt - 1);
				
				// a move after a single down starts the two-pointer gesture
				if (lastAction == MotionEvent.ACTION_DOWN 
						&& MotionEvent.ACTION_MOVE == action) {
					// Replacing lastAction means later moves fall through to ACTION_MOVE. This
					// conversion happens once per single down.
					lastAction = MotionEvent.ACTION_POINTER_2_DOWN;
					action = lastAction;
				}
				
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					canvas.e = event.getEventTime();
					canvas.c(x1, y1, x2, y2);
					break;
				case MotionEvent.ACTION_POINTER_2_DOWN:
					canvas.f = canvas.g = 0;
					canvas.a(x1, y1, x2, y2);
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					canvas.b(x1, y1, x2, y2);
				}
			}
			return true;
		} 

		return false;
	}	
}
