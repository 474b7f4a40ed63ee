/*
 * Keeps rows in exactly one of two adapters, chosen by the constructor's type: a MenuAdapter
 * behind an expandable list when type is 5, an ItemAdapter otherwise, and every row method
 * branches on which one is non-null. createDialog wraps the same list view in a fresh
 * OptionsDialog each time, with the options and back buttons. The selection is held in
 * selectedIndex and pushed to the view on the UI thread. Static one-letter accessors hand the
 * fields to code outside the class.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.BitmapImage;
import unnamed.FontPaint;
import unnamed.CommandListener;
import unnamed.ItemAdapter;
import unnamed.ListMenuListener;
import unnamed.ListOkListener;
import unnamed.MenuAdapter;
import unnamed.MenuItem;
import unnamed.MenuItem2;
import unnamed.OptionsDialog;
import unnamed.ScreenManager;
import unnamed.Segment;
import unnamed.TouchableExpandableList;
import unnamed.TouchableListView;
import unnamed.ViewHolder;
import unnamed.Visualisation;

/**
 * A list of rows with an icon (MIDP List), shown as an OptionsDialog. Mode 2 (MULTIPLE) marks a
 * tapped row; mode 3 (IMPLICIT) opens a row's options on a tap in its right quarter and sends the
 * select command on other taps; mode 5 shows groups of rows that open and close.
 */
public class List extends Displayable {
	/**
	 * Mode values as passed to the constructor; 5, the grouped mode, has no named constant here.
	 */
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;
	/** the command sent when a row is chosen, unless another is set */
	public static final Segment a = new Segment("", 1, 0);

	/**
	 * Fixed at construction; besides choosing the adapter, it decides whether getSelectedIndex
	 * falls back to row 0 and whether isSelected looks at the selection.
	 */
	final int type;
	/**
	 * Never null: setSelectCommand turns null back into the default a.
	 */
	Segment selectCommand = a;
	/**
	 * Holds at most one command of type 2 or 3, which addCommand keeps out of the inherited
	 * commands vector.
	 */
	Segment backCommand;
	/**
	 * -1 means nothing is picked yet; delete and deleteAll keep it below size().
	 */
	int selectedIndex = -1;
	Form.Title titleView;
	boolean createOnce;
	/** the options of the row chosen, for the options menu */
	Vector rowOptions;
	ItemAdapter adapter;
	MenuAdapter menuAdapter;
	/**
	 * The same view lives on across dialogs; createDialog detaches it from its old parent before
	 * reusing it.
	 */
	View listView;
	Visualisation visualisation;

	public List(String title, int type) {
		super(title);
		this.type = type;
		if (type == 5) {
			TouchableExpandableList v = new TouchableExpandableList(this, MIDlet.getContext());
			menuAdapter = new MenuAdapter(MIDlet.getContext(), v);
			v.setAdapter(menuAdapter);
			listView = v;
		} else {
			TouchableListView v = new TouchableListView(this, MIDlet.getContext());
			adapter = new ItemAdapter(MIDlet.getContext(), v);
			v.setAdapter(adapter);
			listView = v;
		}
	}

	/**
	 * images may be null; otherwise it needs at least as many entries as items, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public List(String title, int type, String[] items, BitmapImage[] images) {
		this(title, type);
		for (int i = 0; i < items.length; i++) {
			append(items[i], images != null ? images[i] : null);
		}
	}

	/** selects the row */
	public static void a(List l, int index) {
		// Sets only the field, without scrolling the view as setSelectedIndex does.
		l.selectedIndex = index;
	}

	public static String a(List l) {
		return l.title;
	}

	public static void a(List l, Form.Title title) {
		l.titleView = title;
	}

	public static Form.Title b(List l) {
		return l.titleView;
	}

	public static void a(List l, boolean createOnce) {
		l.createOnce = createOnce;
	}

	/**
	 * Writes the same field as a(List, boolean).
	 */
	public static void b(List l, boolean createOnce) {
		l.createOnce = createOnce;
	}

	public static boolean c(List l) {
		return l.createOnce;
	}

	public static Vector d(List l) {
		return l.commands;
	}

	public static CommandListener e(List l) {
		return l.listener;
	}

	/** the list as the screen the commands come from */
	public static List f(List l) {
		return l;
	}

	/** the text of the negative button */
	public static String g(List l) {
		// Falls back to the text of the inherited defaultStyle when no back command is held.
		return l.backCommand != null ? l.backCommand.toString() : defaultStyle.toString();
	}

	public static Vector h(List l) {
		return l.rowOptions;
	}

	public static void a(List l, Vector rowOptions) {
		l.rowOptions = rowOptions;
	}

	public static int i(List l) {
		return l.type;
	}

	public static Segment j(List l) {
		return l.selectCommand;
	}

	public static ItemAdapter k(List l) {
		return l.adapter;
	}

	public static ExpandableListAdapter l(List l) {
		return l.menuAdapter;
	}

	public static OptionsDialog m(List l) {
		return (OptionsDialog) l.getView();
	}

	public static View n(List l) {
		return l.listView;
	}

	@Override
	public void addCommand(Segment command) {
		// The first command of type 2 or 3 becomes backCommand, and adding it again changes
		// nothing; a second one, say type 3 after a type 2, goes to the ordinary commands instead.
		int type = command.a();
		if ((type == 2 || type == 3) && (backCommand == null || backCommand == command)) {
			backCommand = command;
		} else {
			super.addCommand(command);
		}
	}

	@Override
	public void removeCommand(Segment command) {
		// Removing the back command frees the slot, so the next type 2 or 3 command added takes
		// it.
		if (command == backCommand) {
			backCommand = null;
		} else {
			super.removeCommand(command);
		}
	}

	/** the commands of at least that priority */
	public Vector a(int minPriority) {
		// Keeps the order of commands: with priorities 1, 3 and 5 and minPriority 3, the result
		// holds the commands of 3 and 5. Each call returns a new vector.
		Vector v = new Vector();
		for (int i = 0; i < commands.size(); i++) {
			Segment c = (Segment) commands.elementAt(i);
			if (c.getCount() >= minPriority) {
				v.addElement(c);
			}
		}
		return v;
	}

	public void setSelectCommand(Segment command) {
		selectCommand = command != null ? command : a;
	}

	public void c(Segment command) {
		setSelectCommand(command);
	}

	/** Opens the options of the row. */
	public void b(ViewHolder row) {
		// Copies the row's option array into rowOptions for the context menu; a row with no
		// options leaves rowOptions unchanged.
		Segment[] options = row.entry != null ? row.entry.options : null;
		if (options != null && options.length > 0) {
			Vector v = new Vector();
			for (int i = 0; i < options.length; i++) {
				v.addElement(options[i]);
			}
			rowOptions = v;
		}
		// The menu opens only once a dialog exists; before that, the call only records the
		// options.
		if (dialog != null) {
			dialog.openContextMenu(listView);
		}
	}

	public int append(String text, BitmapImage image) {
		// Grouped mode adds a group at the end, at index getGroupCount().
		if (menuAdapter != null) {
			return menuAdapter.insertItem(menuAdapter.getGroupCount(), text, image);
		}
		return adapter.addItem(text, image);
	}

	public int a(String text, BitmapImage image) {
		return append(text, image);
	}

	/** appends a row with title, text, icons and options */
	public int append(MenuItem item) {
		return menuAdapter != null ? menuAdapter.addItem(item) : adapter.addItem(item);
	}

	public void insert(int index, String text, BitmapImage image) {
		if (menuAdapter != null) {
			menuAdapter.insertItem(index, text, image);
		} else {
			adapter.insertItem(index, text, image);
		}
	}

	public void set(int index, String text, BitmapImage image) {
		if (menuAdapter != null) {
			menuAdapter.updateItem(index, text, image);
		} else {
			adapter.updateItem(index, text, image);
		}
	}

	public void delete(int index) {
		if (menuAdapter != null) {
			menuAdapter.removeItem(index);
		} else {
			adapter.removeItem(index);
		}
		// Clamps the selection: with three rows and row 2 selected, deleting any row leaves size 2
		// and moves the selection to 1; emptying the list sets it to -1.
		if (selectedIndex >= size()) {
			selectedIndex = size() - 1;
		}
	}

	public void deleteAll() {
		if (menuAdapter != null) {
			menuAdapter.clear();
		} else {
			adapter.clearItems();
		}
		selectedIndex = -1;
	}

	public void d() {
		deleteAll();
	}

	public String getString(int index) {
		if (menuAdapter != null) {
			// Groups and rows are both read as MenuItem2 for their title.
			return ((MenuItem2) menuAdapter.getGroup(index)).title;
		}
		return ((MenuItem2) adapter.items.elementAt(index)).title;
	}

	public int size() {
		return menuAdapter != null ? menuAdapter.getGroupCount() : adapter.getCount();
	}

	/** the row selected: a list of rows (not MULTIPLE, no groups) always has one, the first until another is picked */
	public int getSelectedIndex() {
		// Example: IMPLICIT with 4 rows and nothing picked returns 0; MULTIPLE, grouped mode or an
		// empty list return the stored -1.
		return selectedIndex < 0 && type != MULTIPLE && adapter != null && size() > 0 ? 0 : selectedIndex;
	}

	public int e() {
		return getSelectedIndex();
	}

	public void setSelectedIndex(int index, boolean select) {
		if (select) {
			// With select false, nothing changes; the view is scrolled on the UI thread, and
			// without ScreenManager.instance only the field changes.
			selectedIndex = index;
			final View v = listView;
			if (v instanceof TouchableListView && ScreenManager.instance != null) {
				final int row = index;
				ScreenManager.instance.runOnUiThread(new Runnable() {
					public void run() {
						((TouchableListView) v).setSelection(row);
					}
				});
			}
		}
	}

	public void a(int index, boolean select) {
		setSelectedIndex(index, select);
	}

	/** whether the row is marked (mode 2) */
	public boolean isSelected(int index) {
		if (adapter == null) {
			// Grouped mode has no marks, so only the selected index counts.
			return index == selectedIndex;
		}
		// Outside MULTIPLE, the row from getSelectedIndex also counts, so with nothing picked, row
		// 0 reports true.
		return ((MenuItem2) adapter.items.elementAt(index)).marked || (type != MULTIPLE && index == getSelectedIndex());
	}

	/** MIDP setFitPolicy: 1 wraps the row titles, 2 keeps each on one line */
	public void setFitPolicy(int policy) {
		// Grouped mode ignores the fit policy, as setFont ignores fonts.
		if (adapter != null) {
			adapter.setFitPolicy(policy);
		}
	}

	/** MIDP setFont: the font of a row's title */
	public void setFont(int index, FontPaint font) {
		if (adapter != null) {
			adapter.setFont(index, font);
		}
	}

	public void setVisualisation(Visualisation v) {
		visualisation = v;
	}

	@Override
	void refreshTitle() {
		// Does something only after a title view was handed in through a(List, Form.Title); the
		// update is posted to the UI thread.
		final Form.Title t = titleView;
		if (t != null && ScreenManager.instance != null) {
			ScreenManager.instance.runOnUiThread(new Runnable() {
				public void run() {
					t.setTitle(title);
					t.setTicker(ticker);
				}
			});
		}
	}

	@Override
	public void onHide() {
		// Closes the dialog through dismissNow before the inherited hide handling.
		if (dialog != null) {
			((OptionsDialog) dialog).dismissNow();
		}
		super.onHide();
	}

	@Override
	Dialog createDialog() {
		// Builds a fresh dialog around the shared listView on each call.
		OptionsDialog d = new OptionsDialog(this, title);
		if (titleView != null) {
			titleView.setTicker(ticker);
		}
		// An Android view can have only one parent, so the list is taken out of the dialog shown
		// before.
		if (listView.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) listView.getParent()).removeView(listView);
		}
		d.setView(listView);
		d.registerForContextMenu(listView);
		// The positive button always reads Optionen; the negative one takes its text from g(this).
		d.setButton(DialogInterface.BUTTON_POSITIVE, "Optionen", new ListMenuListener(this));
		d.setButton(DialogInterface.BUTTON_NEGATIVE, g(this), new ListOkListener(this));
		// The transparent overlay leaves the screen behind undimmed.
		if (visualisation == Visualisation.transparentOverlay && d.getWindow() != null) {
			d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// Restores the selected row's position in the new dialog.
		if (selectedIndex >= 0 && listView instanceof TouchableListView) {
			((TouchableListView) listView).setSelection(selectedIndex);
		}
		return d;
	}
}
