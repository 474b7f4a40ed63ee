/*
 * Keeps a list of entries, each a text, an optional image and a selected flag, in three Vectors
 * that share one index. It mirrors that list in Android widgets chosen by type: a Spinner fed by
 * an ItemAdapter for POPUP, RadioButtons inside a RadioGroup for EXCLUSIVE, and CheckBoxes added
 * straight to this item for MULTIPLE. Program calls write the Vectors first and then push them to
 * the widgets. User changes come back through f(), which reads the buttons into the Vectors before
 * passing on to FormElement.
 */
package javax.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Vector;

import unnamed.BitmapImage;
import unnamed.ChoiceClickListener;
import unnamed.ChoiceGroupListener;
import unnamed.ChoiceSelectionListener;
import unnamed.ItemAdapter;
import unnamed.ItemCommandListener;
import unnamed.LongClickHandler;
import unnamed.MenuItem2;

/**
 * A group of choices (MIDP ChoiceGroup): a spinner for POPUP, radio buttons for EXCLUSIVE and
 * check boxes for MULTIPLE.
 */
public class ChoiceGroup extends FormElement {
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int POPUP = 4;

	final int type;
	final Vector strings = new Vector();
	final Vector images = new Vector();
	final Vector selected = new Vector();
	/**
	 * Stays -1 until an entry is selected; getSelectedIndex hides it for MULTIPLE.
	 */
	int selectedIndex = -1;
	/** set while the program checks the buttons, whose change then reaches no state listener */
	boolean setting;
	/** the dialog of the form the group is shown in */
	public FormDialog b;

	Spinner spinner;
	ItemAdapter adapter;
	RadioGroup radios;
	final Vector buttons = new Vector();

	public ChoiceGroup(String label, int type) {
		super(label);
		this.type = type;
		// Any other type, MULTIPLE included, builds no container here, so append adds its check
		// boxes to this item itself.
		if (type == POPUP) {
			spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
			adapter = new ItemAdapter(getContext(), spinner);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new ChoiceSelectionListener(this));
			spinner.setOnLongClickListener(new LongClickHandler(this));
			addView(spinner);
		} else if (type == EXCLUSIVE) {
			radios = new RadioGroup(getContext());
			addView(radios);
		}
		setOnClickListener(new ChoiceClickListener(this));
		setOnLongClickListener(new LongClickHandler(this));
	}

	public ChoiceGroup(String label, int type, String[] items, BitmapImage[] images) {
		this(label, type);
		for (int i = 0; i < items.length; i++) {
			// When images is given it must be at least as long as items, since it is read at the
			// same index.
			append(items[i], images != null ? images[i] : null);
		}
	}

	@Override
	void attach(FormDialog dialog) {
		super.attach(dialog);
		b = dialog;
	}

	/** the selected index */
	public static int a(ChoiceGroup g) {
		return g.selectedIndex;
	}

	/** selects the entry of that index (by the user) */
	public static void a(ChoiceGroup g, int index) {
		g.selectedIndex = index;
		// Every other flag is cleared, so one entry at most stays selected; an index outside the
		// range leaves all flags false.
		for (int i = 0; i < g.selected.size(); i++) {
			g.selected.setElementAt(Boolean.valueOf(i == index), i);
		}
	}

	public static Vector b(ChoiceGroup g) {
		return g.commands;
	}

	public static ItemCommandListener c(ChoiceGroup g) {
		return g.commandListener;
	}

	public int append(String text, BitmapImage image) {
		strings.addElement(text);
		images.addElement(image);
		// A single-choice group starts with its first entry selected, and in MULTIPLE nothing
		// starts selected. For example, appending A and then B to an EXCLUSIVE group leaves A
		// true, B false and selectedIndex 0, and the two calls return 0 and then 1.
		boolean first = strings.size() == 1 && type != MULTIPLE;
		selected.addElement(Boolean.valueOf(first));
		if (first) {
			selectedIndex = 0;
		}
		if (adapter != null) {
			adapter.addItem(text, image);
		} else {
			CompoundButton button = type == EXCLUSIVE ? new RadioButton(getContext()) : new CheckBox(getContext());
			button.setText(text);
			if (image != null) {
				button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), image.bitmap), null, null, null);
			}
			button.setChecked(first);
			button.setOnCheckedChangeListener(new ChoiceGroupListener(this));
			button.setOnLongClickListener(new LongClickHandler(this));
			buttons.addElement(button);
			(radios != null ? (android.view.ViewGroup) radios : this).addView(button);
		}
		return strings.size() - 1;
	}

	public int a(String text, BitmapImage image) {
		return append(text, image);
	}

	public void set(int index, String text, BitmapImage image) {
		strings.setElementAt(text, index);
		images.setElementAt(image, index);
		// The selected flag of the entry is left as it was.
		if (adapter != null) {
			adapter.updateItem(index, text, image);
		} else {
			((CompoundButton) buttons.elementAt(index)).setText(text);
		}
	}

	public String getString(int index) {
		return (String) strings.elementAt(index);
	}

	public String a(int index) {
		return getString(index);
	}

	public boolean isSelected(int index) {
		return ((Boolean) selected.elementAt(index)).booleanValue();
	}

	public boolean b(int index) {
		return isSelected(index);
	}

	public int size() {
		return strings.size();
	}

	public int b() {
		return size();
	}

	public int getSelectedIndex() {
		return type == MULTIPLE ? -1 : selectedIndex;
	}

	public int c() {
		return getSelectedIndex();
	}

	public void setSelectedIndex(int index, boolean select) {
		if (type == MULTIPLE) {
			selected.setElementAt(Boolean.valueOf(select), index);
		} else if (select) {
			a(this, index);
		}
		// The spinner shows selectedIndex, so for POPUP only a call with select true changes what
		// it shows.
		if (spinner != null) {
			spinner.setSelection(selectedIndex);
		} else {
			// f() returns at once while setting holds, so the checks made in this loop are not
			// read back into the Vectors one button at a time.
			setting = true;
			for (int i = 0; i < buttons.size(); i++) {
				((CompoundButton) buttons.elementAt(i)).setChecked(isSelected(i));
			}
			setting = false;
		}
	}

	/** fills the array with the selection of each entry; returns the number selected */
	public int a(boolean[] flags) {
		// flags must hold at least size() entries. For example, selections true, false, true give
		// flags true, false, true and return 2.
		int n = 0;
		for (int i = 0; i < selected.size(); i++) {
			flags[i] = isSelected(i);
			if (flags[i]) {
				n++;
			}
		}
		return n;
	}

	/** deletes all entries */
	public void s_() {
		strings.removeAllElements();
		images.removeAllElements();
		selected.removeAllElements();
		selectedIndex = -1;
		if (adapter != null) {
			adapter.clearItems();
		} else {
			for (int i = 0; i < buttons.size(); i++) {
				// Each button is removed from whatever parent holds it, the RadioGroup or this
				// item.
				View v = (View) buttons.elementAt(i);
				((android.view.ViewGroup) v.getParent()).removeView(v);
			}
			buttons.removeAllElements();
		}
	}

	/** Takes the state of the buttons and tells the state listener. */
	@Override
	public void f() {
		if (setting) return;
		for (int i = 0; i < buttons.size(); i++) {
			boolean on = ((CompoundButton) buttons.elementAt(i)).isChecked();
			selected.setElementAt(Boolean.valueOf(on), i);
			// For EXCLUSIVE the last checked button wins. MULTIPLE keeps selectedIndex as it was,
			// and a POPUP group has no buttons, so the loop does nothing for it.
			if (on && type == EXCLUSIVE) {
				selectedIndex = i;
			}
		}
		super.f();
	}
}
