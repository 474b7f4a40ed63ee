/*
 * ListView counterpart of TouchableExpandableList: it stores each touch x for
 * ListItemClickListener's right-quarter test and wires the click and long-click listeners.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import javax.microedition.lcdui.List;

public class TouchableListView extends ListView
{
	int lastTouchX;
	final List list;

	public TouchableListView(final List list1, final Context context)
	{
		super(context);
		lastTouchX = 0;
		list = list1;
		super.setOnItemLongClickListener(new ListItemLongClickListener(this, list1));
		super.setOnItemClickListener(new ListItemClickListener(this, list1));
	}

	public void select(final ViewHolder entry) {
		List.f(list).b(entry);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionevent)
	{
			if (motionevent != null)
				lastTouchX = (int)motionevent.getX();
			return super.onTouchEvent(motionevent);
	}
}
