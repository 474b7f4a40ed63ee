/*
 * Handles row taps according to the list's mode: implicit lists split the row by touch position,
 * multiple lists toggle a mark, and other lists fire commandAction.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import javax.microedition.lcdui.List;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final TouchableListView owner;
	final List list;

	ListItemClickListener(final TouchableListView owner, final List a1)
	{
		this.owner = owner;
		list = a1;
	}

	@Override
	public void onItemClick(final AdapterView adapterview, final View view, final int i, final long l) {
		if(List.i(owner.list) == List.IMPLICIT) {
			final int i1 = view.getWidth();
			// The threshold is three quarters of the width. With a width of 480 it is 360, so x
			// 400 selects the holder and x 100 fires the command.
			final int j1 = i1 - i1 / 4;
			List.a(owner.list, i);
			if(owner.lastTouchX > j1) {
				final ViewHolder entry;
				if(view == null) {
					entry = null;
				} else {
					entry = (ViewHolder)view.getTag();
				}
				if(entry != null)
					owner.select(entry);
			} else {
				List.e(owner.list).commandAction(List.j(owner.list), List.f(owner.list));
			}
		} else {
			// In mode 2 a tap toggles the marked flag of that item and redraws the list.
			if(List.i(owner.list) == List.MULTIPLE) {
				((MenuItem2)List.k(List.f(owner.list)).items.get(i)).marked = !((MenuItem2)List.k(List.f(owner.list)).items.get(i)).marked;
				List.k(owner.list).notifyDataSetChanged();
			} else {
				// No command fires when List.e returns null, but List.a still runs below.
				if(List.e(owner.list) != null) {
					List.a(owner.list, i);
					List.e(owner.list).commandAction(List.j(owner.list), List.f(owner.list));
				}
			}
		}
		// Runs with the tapped position after every branch, even ones that already called it.
		List.a(owner.list, i);
	}
}
