/*
 * Builds the screen's root layout as a vertical stack. On top is a content frame whose touch
 * listener depends on multi-touch support, and below it is a three-page horizontal pager whose
 * page width is the display width. Views are shown and hidden by ShowViewTask and HideViewTask run
 * on the UI thread of ScreenManager.instance, and addPage fills the pager with screen-wide pages.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import unnamed.HideViewTask;
import unnamed.MultiTouchListener;
import unnamed.ScreenManager;
import unnamed.ShowViewTask;
import unnamed.SingleTouchListener;

public class DisplayLayout extends LinearLayout {
	private FrameLayout contentFrame;
	private Display display;
	private CustomHorizontalScrollView scrollView;
	private LinearLayout pageRow;

	private static float scaleThreshold = 0.2f;

	/**
	 * Static accessor for the content frame of the given layout.
	 */
	public static FrameLayout a(DisplayLayout d) {
		return d.contentFrame;
	}

	protected DisplayLayout() {
		super(MIDlet.getContext());

		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		if (display == null)
			display = ((WindowManager) MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		contentFrame = new FrameLayout(MIDlet.getContext());
		addView(contentFrame);

        scrollView = new CustomHorizontalScrollView(3, display.getWidth());
		pageRow = new LinearLayout(MIDlet.getContext());
		pageRow.setOrientation(HORIZONTAL);
		pageRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(pageRow);
		addView(scrollView);
		
		if (MIDlet.isMultiTouchSupported()) {
			contentFrame.setOnTouchListener(new MultiTouchListener());
		} else {
			contentFrame.setOnTouchListener(new SingleTouchListener());
		}
	}

	/**
	 * Adds a new page to the horizontal scroll view, unless it is already there.
	 */
	public void addPage(Object view) {
		View v = (View) view;
		
		if(pageRow.indexOfChild(v)==-1) {
			// Each page is at least as wide as the display, matching the pager's page width so
			// that one swipe step shows one page.
			v.setMinimumWidth(display.getWidth());
			pageRow.addView(v);
		}
	}

	/**
	 * Queues a task that shows the passed view.
	 * @param view the view to show
	 */
	public boolean queueAdd(Object view) {
		// Returns true even when nothing was queued: a missing frame, a missing ScreenManager
		// instance or a non-View argument is ignored silently.
		if ((contentFrame != null) && (ScreenManager.instance != null)) {
			if (view instanceof View) {
				ScreenManager.instance.runOnUiThread(new ShowViewTask(this, view, this));
				// postInvalidate may be called off the UI thread, so a redraw is requested here
				// while the task waits for the UI thread.
				postInvalidate();
			}
		}

		return true;
	}

	/**
	 * Queues a task that hides the passed view.
	 * @param view the view to hide
	 */
	public boolean queueRemove(Object view) {
		if ((contentFrame != null) && (ScreenManager.instance != null)) {
			if (view instanceof View) {
				ScreenManager.instance.runOnUiThread(new HideViewTask(this, view, this));
				postInvalidate();
			}
		}

		return true;
	}

	public void setFullScreenMode(boolean isFullscreen) {
		// Passing false leaves the window flags unchanged, and a context that is not an Activity
		// has no window to change.
		if (isFullscreen && MIDlet.getContext() instanceof Activity) {
			((Activity) MIDlet.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
