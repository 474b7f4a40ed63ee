/*
 * Row holder read back from a view's tag by the listeners. Its index stays -1 unless set, and the
 * expandable long-click listener then skips List.a.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewHolder
{
	int position;
	public MenuItem2 entry;
	int index = -1;
	TextView titleView;
	TextView subtitleView;
	RatingBar ratingBar;
	ImageView iconView;
	ImageView badgeView;

	public ViewHolder(MenuItem2 entry)
	{
		this.entry = entry;
	}
}
