/*
 * Pages a horizontal scroll view in steps of a fixed page width. The touch listener records the
 * raw X of the first move in a gesture and compares it with the release position. A drag of more
 * than a tenth of the page width moves currentPage one step, clamped to 0..pageCount-1. The view
 * then smooth-scrolls to currentPage * pageWidth, so a short drag snaps back. While flingDisabled
 * is set, flings are ignored and page changes come from onTouch.
 */
package javax.microedition.lcdui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import javax.microedition.midlet.MIDlet;

/**
 * A HorizontalScrollView customized with a GestureDetector to handle OnFling events on swipe.
 * 
 */
public class CustomHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private GestureDetector gestureDetector;
	private int scrollOffset = 0;
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Raw X of the first move in the current gesture; firstTouch stays true until that move is
	 * seen and is reset on release.
	 */
	private float startX = 0;
	private float lastX;
	private boolean firstTouch = true;
	private int pageWidth = 0;
	private boolean flingDisabled = true;
	
	public CustomHorizontalScrollView() {
		super(MIDlet.getContext());
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only this constructor creates the gesture detector and registers the touch listener, so
	 * onTouch is never dispatched with a null detector.
	 */
	public CustomHorizontalScrollView(int numberOfPages, int pageWidth) {
		this();
		
		pageCount = numberOfPages;
		this.pageWidth = pageWidth;
		gestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		boolean result = false;
		if (gestureDetector.onTouchEvent(event)) {
			result = true;
		} else {
			Boolean act = gestureDetector.onTouchEvent(event);
			int touchX = (int) event.getRawX();	

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (firstTouch) {
						startX = touchX;
						firstTouch = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					
					// A swipe over a tenth of the page width turns the page
					if (firstTouch) {
						// With no move event before the release, the start equals the release
						// point, so the page stays and the view snaps to it.
						startX = touchX;
					}
					firstTouch = true;
					lastX = touchX;
					int w = pageWidth;
					// Example: pageWidth 480 gives a threshold of 48 by integer division; start
					// 300 and release 200 is a 100 px drag left, so page 0 becomes 1 and
					// scrollOffset becomes 480.
					if (startX - lastX > (w / 10)) { // swiped left: next page

						if (currentPage < (pageCount - 1)) {
							currentPage++;
						}

					} else if (lastX - startX > (w / 10)) { // swiped right: previous page

						if (currentPage > 0) {
							currentPage--;
						}

					}

					scrollOffset = currentPage * pageWidth;
					smoothScrollTo(scrollOffset, 0);
					
					// Release events are consumed even when no page changed.
					act = true;
					break;
			}
			result = act;
		}
		
		return result;
	}

	@Override
	public boolean onFling(final MotionEvent m1, final MotionEvent m2, final float velocityX, final float velocityY) {
		if(flingDisabled)
			return false;
		
		boolean result = false;
		if (m1 != null && m2 != null) {
			// moving left goes to the next page, moving right to the previous one
			float x1 = m1.getX();
			float x2 = m2.getX();
			boolean flingDirectionNext = false;
			boolean flingDirectionPrevious = false;

			// A fling counts only when the finger travelled more than 300 px and moved faster than
			// 300 px per second horizontally.
			if ((x1 - x2) > 300 && Math.abs(velocityX) > 300) {
				flingDirectionNext = true;
			} else {
				if ((x2 - x1) > 300 && Math.abs(velocityX) > 300) {
					flingDirectionPrevious = true;
				}
			}

			if (flingDirectionNext) {
				if (currentPage < (pageCount - 1)) {
					currentPage++;
				}
				scrollOffset = currentPage * pageWidth;
				smoothScrollTo(0, scrollOffset);
				result = true;
			} else if (flingDirectionPrevious) {
				if (currentPage > 0) {
					currentPage--;
				}
				scrollOffset = currentPage * pageWidth;
				smoothScrollTo(0, scrollOffset);
				result = true;
			} else {
				scrollOffset = currentPage * pageWidth;
				smoothScrollTo(0, scrollOffset);
			}
		}
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
