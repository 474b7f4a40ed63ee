/*
 * A long press selects the row's ViewHolder when the view has one, then passes the position to
 * List.a and consumes the event.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import javax.microedition.lcdui.List;

class ListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final TouchableListView owner;
	final List list;

	ListItemLongClickListener(final TouchableListView owner, final List list)
	{
		this.owner = owner;
		this.list = list;
	}

	@Override
	public boolean onItemLongClick(final AdapterView adapterview, final View view, final int i, final long l)
	{
		final ViewHolder entry;
		if(view == null) {
			entry = null;
		} else {
			entry = (ViewHolder)view.getTag();
		}
		if(entry != null) {
			owner.select(entry);
		}
		// Unlike the expandable variant, the raw position is used even when no holder was found.
		List.a(owner.list, i);
		return true;
	}
}
