/*
 * Handles a tap on a child row of the owning expandable list: the row id, or the child position
 * when the id is -1, goes to List.a. In list mode 5 the tap is then split by the last touch
 * position.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import javax.microedition.lcdui.List;

class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener {
	final TouchableExpandableList owner;
	final List list;
	ExpandableChildClickListener(final TouchableExpandableList owner, final List list)
	{
		this.owner = owner;
		this.list = list;
	}
	@Override
	public boolean onChildClick(final ExpandableListView expandablelistview, final View view, final int i, final int j, final long l)
	{
		List.a(owner.list, l != -1L ? (int)l : j);
		if(List.i(owner.list) == 5) {
			final int l1 = view.getWidth();
			// The right quarter of the row selects the holder. For example, a width of 400 gives a
			// threshold of 300, so x 320 selects and x 200 fires commandAction.
			if(owner.lastTouchX > l1 - l1 / 4) {
				final ViewHolder entry;
				if(view == null) {
					entry = null;
				} else {
					entry = (ViewHolder)view.getTag();
				}
				if(entry != null)
					owner.select(entry);
			} else
				List.e(owner.list).commandAction(List.j(owner.list), List.f(owner.list));
		}
		return false;
	}
}
