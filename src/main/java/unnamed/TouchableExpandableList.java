/*
 * ExpandableListView that records each touch's x and wires its group, child and long-click
 * listeners, which compare lastTouchX against the row's right quarter. select passes a ViewHolder
 * to b on List.f's result.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import javax.microedition.lcdui.List;

public class TouchableExpandableList extends ExpandableListView
{
	int lastTouchX;
	final List list;

	public TouchableExpandableList(final List list, final Context context)
	{
		super(context);
		lastTouchX = 0;
		this.list = list;
		super.setOnItemLongClickListener(new ExpandableLongClickListener(this, list));
		super.setOnGroupClickListener(new ExpandableGroupClickListener(this, list));
		super.setOnChildClickListener(new ExpandableChildClickListener(this, list));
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
