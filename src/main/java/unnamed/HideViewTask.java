package unnamed;

import android.view.View;

import javax.microedition.lcdui.DisplayLayout;

/**
 * Runnable to hide the given view and bring the other view to the front.
 */
public class HideViewTask implements Runnable {
	final View view;
	final Object item;
	final DisplayLayout layout;

	public HideViewTask(DisplayLayout displayLayout, Object item, View view) {
		this.layout = displayLayout;
		this.item = item;
		this.view = view;
	}

	@Override
	public void run() {
		View lv = (View) this.item;
		
		try {
			// The item is kept in the layout, only made invisible, so showing it again reuses it.
			if (DisplayLayout.a(layout).indexOfChild(lv) >= 0) {			
				lv.setVisibility(View.INVISIBLE);
			}		

			DisplayLayout.a(layout).bringChildToFront(this.view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
}
