package javax.microedition.lcdui;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.Item;
import unnamed.ItemCommandListener;
import unnamed.ItemStateListener;
import unnamed.Segment;

/**
 * An item of a form (MIDP Item): its view is the item itself, a label above its widgets.
 */
abstract class FormElement extends LinearLayout implements Item {
	String label;
	final TextView labelView;
	int layout;
	/** the item's commands in the order of their priority */
	final Vector commands = new Vector();
	ItemCommandListener commandListener;
	ItemStateListener stateListener;

	FormElement(String label) {
		super(MIDlet.getContext());
		setOrientation(VERTICAL);
		labelView = new TextView(getContext());
		addView(labelView);
		setLabel(label);
	}

	/** the dialog the item is shown in */
	FormDialog dialog;

	/** Called with the dialog the item is shown in. */
	void attach(FormDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void append(Segment command) {
		// A command already held is not added twice.
		if (!commands.contains(command)) {
			int i = 0;
			// The new command goes after every command of the same or lower getCount(), so equal
			// counts keep the order they were added in. Example: with counts 1, 3, 3, a new 3 goes
			// in at index 3.
			while (i < commands.size() && ((Segment) commands.elementAt(i)).getCount() <= command.getCount()) {
				i++;
			}
			commands.insertElementAt(command, i);
		}
	}

	public void addCommand(Segment command) {
		append(command);
	}

	@Override
	public void setItemCommandListener(ItemCommandListener listener) {
		commandListener = listener;
	}

	@Override
	public void setItemStateListener(ItemStateListener listener) {
		stateListener = listener;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
		labelView.setText(label);
		// A null or empty label takes no room.
		labelView.setVisibility(label != null && label.length() > 0 ? VISIBLE : GONE);
	}

	@Override
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	public ItemCommandListener getCommandListener() {
		return commandListener;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public Vector getComponents() {
		// This returns the list itself, not a copy, and FormDialog reads it to build the options
		// menu.
		return commands;
	}

	/** Tells the state listener that the user changed the item. */
	public void f() {
		if (stateListener != null) {
			stateListener.onItemStateChanged(this);
		}
	}
}
