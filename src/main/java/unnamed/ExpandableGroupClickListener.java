/*
 * Handles a tap on a group header: the id, or the group position when the id is -1, goes to
 * List.a. In mode 5 the tap is decided by touch position and by whether the group has children.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import javax.microedition.lcdui.List;

class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final TouchableExpandableList owner;
	final List list;

	ExpandableGroupClickListener(final TouchableExpandableList owner, final List list)
	{
		this.owner = owner;
		this.list = list;
	}
	@Override
	public boolean onGroupClick(final ExpandableListView expandablelistview, final View view, final int i, final long l)
	{
		List.a(owner.list, l == -1L ? i : (int)l);
		if(List.i(owner.list) == 5) {
			final int j = view.getWidth();
			// A touch in the right quarter selects the holder and returns true, so the group
			// neither expands nor collapses.
			if(owner.lastTouchX > j - j / 4) {
				final ViewHolder entry;
				if(view == null) {
					entry = null;
				} else {
					entry = (ViewHolder)view.getTag();
				}
				if(entry != null)
					owner.select(entry);
				return true;
			}
			// A group whose MenuItem2 has no children fires commandAction instead. Groups with
			// children return false, so the view toggles them.
			if((List.l(owner.list).getGroupCount() > i) && (((MenuItem2)List.l(owner.list).getGroup(i)).children == null)) {
				List.e(owner.list).commandAction(List.j(owner.list), List.f(owner.list));
				return true;
			}
		}
		return false;
	}
}
