package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.FormDismissListener;
import unnamed.FormOkListener;
import unnamed.Item;
import unnamed.Segment;

/**
 * The dialog of a Form: the items in a scroll view, the back command on the negative button and
 * the other commands on the positive button or in its options menu.
 */
public class FormDialog extends AlertDialog {
	final Form form;
	final LinearLayout content;
	/** the view the options menu opens on */
	View menuView;

	FormDialog(Form form) {
		// The running MIDlet activity is the context of the dialog.
		super(MIDlet.a());
		this.form = form;
		setCustomTitle(form.titleView);
		if (form.icon != null) {
			setIcon(form.icon);
		}
		ScrollView scroll = new ScrollView(getContext());
		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(content);
		setView(scroll);
		// The options menu opens on the content until a(View) gives an item view.
		menuView = content;
		registerForContextMenu(content);
		// fill attaches each FormElement to this dialog. It runs before the buttons are set.
		fill();
		if (Form.c(form) != null) {
			setButton(BUTTON_NEGATIVE, Form.c(form), new FormOkListener(form));
		}
		Vector commands = Form.d(form);
		if (commands.size() > 0) {
			// With one command, that command is the button's text. With several, the button reads
			// "Optionen" and leads to the options menu.
			setButton(BUTTON_POSITIVE, commands.size() == 1 ? (Segment) commands.firstElement() : "Optionen", new FormDismissListener(form));
		}
		setCancelable(true);
	}

	/** Shows the items of the form. */
	void fill() {
		// The content is cleared first, so a second fill does not show an item twice.
		content.removeAllViews();
		form.addItemViews(content);
		for (int i = 0; i < form.items.size(); i++) {
			Object item = form.items.elementAt(i);
			if (item instanceof FormElement) {
				((FormElement) item).attach(this);
			}
		}
	}

	/** closes the dialog */
	public void a() {
		super.dismiss();
	}

	/**
	 * A button closes the dialog, unless it opens the options menu of several commands; a() closes
	 * it in every case.
	 */
	@Override
	public void dismiss() {
		// With two or more commands the positive button opens the options menu, so the dialog has
		// to stay open.
		if (Form.d(form).size() < 2) {
			super.dismiss();
		}
	}

	/** opens the options menu with the commands of the form and of the item in focus */
	public void d() {
		openContextMenu(menuView);
	}

	/** the item view the options menu opens on */
	public void a(View view) {
		if (view != menuView) {
			// Each new view is registered once, and passing the current view again does nothing.
			registerForContextMenu(view);
			menuView = view;
		}
	}

	/** the commands of the options menu */
	Vector menuCommands() {
		// This is a copy, so adding the item's commands leaves the form's own commands unchanged.
		Vector v = new Vector(Form.d(form));
		View focus = menuView;
		// The loop walks up from the menu view to the enclosing Item and stops at the top of the
		// view tree.
		while (focus != null && !(focus instanceof Item) && focus.getParent() instanceof View) {
			focus = (View) focus.getParent();
		}
		if (focus instanceof Item) {
			Vector own = ((Item) focus).getComponents();
			for (int i = 0; i < own.size(); i++) {
				// A command on both the form and the item is listed once.
				if (!v.contains(own.elementAt(i))) {
					v.addElement(own.elementAt(i));
				}
			}
		}
		return v;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		menu.setHeaderTitle("Optionen");
		Vector v = menuCommands();
		for (int i = 0; i < v.size(); i++) {
			// The id and order follow the index. The title is the Segment itself, which
			// onMenuItemSelected reads back.
			menu.add(0, i, i, (Segment) v.elementAt(i));
		}
		super.onCreateContextMenu(menu, view, info);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		CharSequence s = item.getTitle();
		if (s instanceof Segment) {
			Segment c = (Segment) s;
			View focus = menuView;
			while (focus != null && !(focus instanceof Item) && focus.getParent() instanceof View) {
				focus = (View) focus.getParent();
			}
			// A command of the focused item goes to that item's listener. Any other command, or an
			// item without a listener, goes to the form's listener.
			if (focus instanceof Item && ((Item) focus).getComponents().contains(c) && ((Item) focus).getCommandListener() != null) {
				((Item) focus).getCommandListener().onItemCommand(c, (Item) focus);
			} else if (Form.b(form) != null) {
				Form.b(form).commandAction(c, form);
			}
		}
		// The selection is always consumed, even when no listener takes the command.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the back command, as its button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && Form.c(form) != null) {
			new FormOkListener(form).onClick(this, BUTTON_NEGATIVE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
