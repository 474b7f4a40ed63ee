/*
 * Forwards touches on a FrameLayout to its focused child when that child is a Canvas. canvas.b
 * receives every event, then down, move and up call a, b and c with the point. Other events are
 * not consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import javax.microedition.lcdui.Canvas;

public class SingleTouchListener implements View.OnTouchListener {	
	/**
	 * Forwards single touch events to the focused canvas.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Must be attached to a FrameLayout; the cast throws ClassCastException otherwise.
		FrameLayout parent = (FrameLayout) v;
		View view = parent.getFocusedChild();
	
		if (view instanceof Canvas) {
			Canvas canvas = (Canvas) view;
			canvas.b.onTouchEvent(event);					

			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				canvas.f = canvas.g = 0;
				canvas.a(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				canvas.e = event.getEventTime();
			
				canvas.b(x, y);
				break;
			case MotionEvent.ACTION_UP:
				canvas.c(x, y);
				break;					
			}						
			return true;
		} 

		return false;
	}	
}
