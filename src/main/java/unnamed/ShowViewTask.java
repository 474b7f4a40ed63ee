/*
 * Makes item's view visible in the layout's container, adding it first if it is not yet a child,
 * and then brings view to the front. Any exception is printed and swallowed.
 */
package unnamed;

import android.view.View;

import javax.microedition.lcdui.DisplayLayout;

/**
 * Runnable to insert the given view into the layout and show it.
 */
public class ShowViewTask implements Runnable {
	final View view;
	final Object item;
	final DisplayLayout layout;

	public ShowViewTask(DisplayLayout displayLayout, Object item, View view) {
		this.layout = displayLayout;
		this.item = item;
		this.view = view;
	}

	@Override
	public void run() {
		boolean add = true;
		View lv = (View) this.item;
		
		try {
			if (DisplayLayout.a(layout).indexOfChild(lv) != -1) {							
				lv.setVisibility(View.VISIBLE);		
				DisplayLayout.a(layout).bringChildToFront(this.view);
			} else {
				// keep ranked views ordered by rank
				if (item instanceof Ranked) {
					Ranked ranked = (Ranked) item;
					int ct = DisplayLayout.a(layout).getChildCount();
					// Inserts before the first Ranked child with a higher rank, so equal ranks
					// keep their insertion order. Example: with children ranked 1 and 3, a rank-2
					// view goes to index 1. With no higher rank, or for a view that is not Ranked,
					// it is appended.
					for (int i = 0; add && ct > i; i++) {
						View counterView = DisplayLayout.a(layout).getChildAt(i);					
						if (counterView instanceof Ranked
								&& ((Ranked) counterView).getRank() > ranked.getRank()) {
							DisplayLayout.a(layout).addView(lv, i);
							add = false;
						}
					}
				}

				if (add) {
					DisplayLayout.a(layout).addView(lv);
				}

				lv.setVisibility(View.VISIBLE);		
				DisplayLayout.a(layout).bringChildToFront(this.view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
}
