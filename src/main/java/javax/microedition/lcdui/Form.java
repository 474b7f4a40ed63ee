package javax.microedition.lcdui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.BitmapImage;
import unnamed.CommandListener;
import unnamed.IntPair;
import unnamed.Item;
import unnamed.ItemStateListener;
import unnamed.Label;
import unnamed.ScreenManager;
import unnamed.Segment;

/**
 * A screen of items (MIDP Form), shown as a FormDialog. A back or cancel command becomes the
 * negative button; the other commands are the positive button, or its options menu when there
 * are several.
 */
public class Form extends Displayable {
	/** The title view of a dialog: the title and, below it, the ticker text. */
	public static class Title extends LinearLayout {
		final TextView titleView;
		final TextView tickerView;

		public Title(String title) {
			super(MIDlet.getContext());
			setOrientation(VERTICAL);
			setPadding(10, 6, 10, 6);
			titleView = new TextView(getContext());
			titleView.setTextSize(20);
			titleView.setText(title);
			addView(titleView);
			tickerView = new TextView(getContext());
			// A marquee only scrolls while its view is selected, so without setSelected(true) the
			// ticker would stay still.
			tickerView.setSingleLine(true);
			tickerView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tickerView.setSelected(true);
			// The ticker stays hidden until setTicker gets one, and GONE takes no room under the
			// title.
			tickerView.setVisibility(GONE);
			addView(tickerView);
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

		public void setTicker(Label ticker) {
			if (ticker != null) {
				tickerView.setText(ticker.toString());
				tickerView.setVisibility(VISIBLE);
			} else {
				tickerView.setVisibility(GONE);
			}
		}
	}

	final Vector items = new Vector();
	Segment backCommand;
	ItemStateListener itemListener;
	Drawable icon;
	Title titleView;

	public Form(String title) {
		super(title);
	}

	/** the dialog of the form */
	public static FormDialog a(Form f) {
		return (FormDialog) f.getView();
	}

	public static CommandListener b(Form f) {
		return f.listener;
	}

	/** the ticker */
	public Label h() {
		return ticker;
	}

	/** the back command, sent by the negative button */
	public static Segment c(Form f) {
		return f.backCommand;
	}

	/** the commands of the positive button */
	public static Vector d(Form f) {
		return f.commands;
	}

	/** the view that has the focus in the dialog */
	public static View e(Form f) {
		// Null while no dialog has been built.
		return f.dialog != null ? f.dialog.getCurrentFocus() : null;
	}

	@Override
	public void addCommand(Segment command) {
		int type = command.a();
		// Only the first command whose a() is 2 or 3 becomes the back command, and a second such
		// command goes to the positive button. Adding the back command again keeps it there.
		if ((type == 2 || type == 3) && (backCommand == null || backCommand == command)) {
			backCommand = command;
		} else {
			super.addCommand(command);
		}
	}

	@Override
	public void removeCommand(Segment command) {
		// The back command is held apart from the commands, so it is only cleared here and never
		// passed on.
		if (command == backCommand) {
			backCommand = null;
		} else {
			super.removeCommand(command);
		}
	}

	public int append(Item item) {
		// A listener set before an item is added still reaches that item, so the order of
		// setItemStateListener and append does not matter.
		if (itemListener != null) {
			item.setItemStateListener(itemListener);
		}
		items.addElement(item);
		// This only rebuilds a dialog that already exists. Before that, createDialog shows every
		// item anyway.
		changed();
		// The index of the new item, 0 for the first.
		return items.size() - 1;
	}

	public int append(String text) {
		return append(new StringItem(null, text));
	}

	public int a(Item item) {
		return append(item);
	}

	public int a(String text) {
		return append(text);
	}

	/** appends an image */
	public int a(BitmapImage image) {
		return append(new ImageItem(null, image, 0, null));
	}

	/** appends a spacer */
	public int a(IntPair spacer) {
		return append(new Spacer());
	}

	public Item a(int index) {
		return (Item) items.elementAt(index);
	}

	public int g() {
		return items.size();
	}

	public int size() {
		return items.size();
	}

	/** deletes all items */
	public void e() {
		items.removeAllElements();
		changed();
	}

	public void setItemStateListener(ItemStateListener listener) {
		itemListener = listener;
		for (int i = 0; i < items.size(); i++) {
			((Item) items.elementAt(i)).setItemStateListener(listener);
		}
	}

	public void a(ItemStateListener listener) {
		setItemStateListener(listener);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public void onHide() {
		// a() closes the dialog even when the overridden dismiss would keep it open for the
		// options menu.
		if (dialog != null) {
			((FormDialog) dialog).a();
		}
		super.onHide();
	}

	@Override
	Dialog createDialog() {
		// The title view must exist before the FormDialog, whose constructor sets it as the custom
		// title.
		titleView = new Title(title);
		titleView.setTicker(ticker);
		return new FormDialog(this);
	}

	@Override
	void refreshTitle() {
		// The view is copied to a local, so the posted Runnable works on the title view of the
		// time of the call.
		final Title t = titleView;
		if (t != null && ScreenManager.instance != null) {
			ScreenManager.instance.runOnUiThread(new Runnable() {
				public void run() {
					t.setTitle(title);
					t.setTicker(ticker);
				}
			});
		}
	}

	/** Rebuilds the item views of a dialog already built. */
	void changed() {
		// fill changes views, so it runs on the UI thread. Without a ScreenManager instance
		// nothing is rebuilt.
		final FormDialog d = (FormDialog) dialog;
		if (d != null && ScreenManager.instance != null) {
			ScreenManager.instance.runOnUiThread(new Runnable() {
				public void run() {
					d.fill();
				}
			});
		}
	}

	/** The views of the items, in order, each taken out of a dialog shown before. */
	void addItemViews(ViewGroup content) {
		for (int i = 0; i < items.size(); i++) {
			View v = ((Item) items.elementAt(i)).getView();
			// A view has at most one parent. An item's view may still sit in the content of an
			// earlier dialog, and addView throws unless it is taken out first.
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			content.addView(v);
		}
	}

	/** the empty space of a spacer */
	static class Spacer extends FormElement {
		Spacer() {
			super(null);
			// The spacer is 8 pixels high. Its null label is hidden, so it shows nothing.
			setMinimumHeight(8);
		}
	}
}
