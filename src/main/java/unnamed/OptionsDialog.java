/*
 * Shows a List's options as an AlertDialog. The constructor sets the title and ticker from the
 * list, and updateButtons labels the positive button from the list's Segment vector. Back presses
 * and menu selections go to commandAction on List.e's result. dismiss only closes the dialog once
 * that vector is empty.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class OptionsDialog extends AlertDialog
{
	final List list;

	/**
	 * Static access to the private updateButtons.
	 */
	public static void refreshButtons(final OptionsDialog dialog){dialog.updateButtons();}

	public OptionsDialog(final List list1, final String s)
	{
		super(MIDlet.a());
		list = list1;
		setInverseBackgroundForced(true);
		setIcon(0);
		List.a(list1, new Form.Title(List.a(list1)));
		setCustomTitle(List.b(list1));
		list1.setTicker(null);
		setCancelable(true);
		List.a(list1, true);
	}

	@Override
	protected void onCreate(final Bundle bundle)
	{
		// super.onCreate runs only while List.c returns true, after List.b(list, false); the
		// buttons are refreshed either way.
		if(List.c(list)) {
			List.b(list, false);
			super.onCreate(bundle);
		}

		updateButtons();
	}

	@Override
	public void onWindowFocusChanged(final boolean b) {
		// On gaining focus with more than one Segment, List.a is called with -1.
		if(b && List.d(list).size() > 1) {
			List.a(list, -1);
		}
	}

	@Override
	public boolean onKeyDown(final int i, final KeyEvent keyevent) {
		// Key code 4 is KEYCODE_BACK. When List.e gives a target, the press is sent as
		// ScreenItem.defaultStyle and the normal back handling still runs.
		if((i == 4) && (List.e(list) != null)) {
			List.e(list).commandAction(ScreenItem.defaultStyle, List.f(list));
		}
		return super.onKeyDown(i, keyevent);
	}

	private void updateButtons() {
		// getButton gives null until the dialog is created, so earlier calls change nothing.
		final Button button = getButton(DialogInterface.BUTTON_POSITIVE);
		if(button != null) {
			int i = 0;
			for(final Segment string : (Vector<Segment>) List.d(list)) {
				// Segments with index 8 are not counted. Two other Segments plus one index-8
				// Segment count 2 and give the label Optionen.
				if(string.index != 8) {
					i++;
				}
			}
			if(i == 0) {
				button.setText("");
				button.setVisibility(View.INVISIBLE);
			} else {
				if(i == 1) {
					// With one counted Segment, the vector's last element becomes the label.
					button.setText((CharSequence) List.d(list).lastElement());
					button.setVisibility(View.VISIBLE);
				} else {
					button.setText("Optionen");
					button.setVisibility(View.VISIBLE);
				}
			}
			getButton(DialogInterface.BUTTON_NEGATIVE).setText(List.g(list));
		}
	}

	public void dismissNow() {
		// Clears the title's ticker before the real dismiss.
		if(List.b(list) != null) {
			List.b(list).setTicker(null);
		}
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// Plain dismiss calls, which cancel also makes, are ignored while Segments remain;
		// dismissNow always closes.
		if(List.d(list).size() == 0) {
			dismissNow();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextmenu, final View view, final ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		contextmenu.setHeaderTitle("Optionen");
		Vector vector;
		// Uses List.h's vector when it has entries, otherwise list.a(1).
		if((List.h(list) == null) || (List.h(list).size() <= 0)) {
			vector = list.a(1);
		} else {
			vector = List.h(list);
		}

		for(int i = 0; i < vector.size(); i++) {
			contextmenu.add(0, i, 0, (Segment)vector.elementAt(i));
		}

		// After the items, List.a is called with null on List.f's result, and
		// ScreenItem.defaultStyle is appended with id 0.
		List.a(List.f(list), (Vector)null);
		contextmenu.add(0, 0, 0, ScreenItem.defaultStyle);
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Consumed here; commands are dispatched from onMenuItemSelected.
		return true;
	}

	@Override
	public boolean onMenuItemSelected(final int i, MenuItem item) {
		final CharSequence s = item.getTitle();
		// Only Segment titles are dispatched, and the item id plays no part.
		if(s instanceof Segment) {
			List.e(list).commandAction((Segment)s, List.f(list));
		}
		return true;
	}
}
