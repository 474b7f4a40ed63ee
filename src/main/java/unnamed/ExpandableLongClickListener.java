/*
 * A long press selects the row's ViewHolder and, when the holder has an index, passes it to
 * List.a. The event is always consumed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import javax.microedition.lcdui.List;

class ExpandableLongClickListener implements AdapterView.OnItemLongClickListener
{
	final TouchableExpandableList owner;
	final List list;
	ExpandableLongClickListener(final TouchableExpandableList owner, final List a1)
	{
		this.owner = owner;
		list = a1;
	}

	@Override
	public boolean onItemLongClick(final AdapterView adapterview, final View view, final int i, final long l) {
		final ViewHolder entry;
		if(view == null) {
			entry = null;
		} else {
			entry = (ViewHolder)view.getTag();
		}
		if(entry != null) {
			owner.select(entry);
			// -1 is the holder's default index, so unset rows skip List.a.
			if(entry.index != -1) {
				List.a(owner.list, entry.index);
			}
		}
		return true;
	}
}
