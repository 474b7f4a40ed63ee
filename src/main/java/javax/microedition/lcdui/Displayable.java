package javax.microedition.lcdui;

import android.app.Dialog;
import android.view.View;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.CommandListener;
import unnamed.Label;
import unnamed.ScreenItem;
import unnamed.ScreenManager;
import unnamed.Segment;

/**
 * The screens shown as dialogs (Form, List, Alert): title, ticker, commands and listener. The
 * dialog is built when ScreenManager asks for the view and dropped again in onHide.
 */
abstract class Displayable implements ScreenItem {
	String title;
	Label ticker;
	/** the commands in the order of their priority */
	Vector commands = new Vector();
	CommandListener listener;
	Dialog dialog;

	Displayable(String title) {
		this.title = title;
	}

	/** Builds the dialog that shows this screen. */
	abstract Dialog createDialog();

	public void addCommand(Segment command) {
		if (command == null) {
			// Thrown explicitly because Vector.contains accepts null.
			throw new NullPointerException();
		}
		if (!commands.contains(command)) {
			int i = 0;
			// Inserted after every command of equal or lower count, so equal priorities keep the
			// order of adding. For example, with counts 1, 3, 3, a new 3 goes to index 3.
			while (i < commands.size() && ((Segment) commands.elementAt(i)).getCount() <= command.getCount()) {
				i++;
			}
			commands.insertElementAt(command, i);
		}
	}

	public void a(Segment command) {
		addCommand(command);
	}

	public void removeCommand(Segment command) {
		commands.removeElement(command);
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	/** the default command of the menu button */
	public void setMenu(Segment command) {
		addCommand(command);
	}

	public void setTicker(Label ticker) {
		this.ticker = ticker;
		refreshTitle();
	}

	public Label getTicker() {
		return ticker;
	}

	public void setTitle(String title) {
		this.title = title;
		refreshTitle();
	}

	public void b(String title) {
		setTitle(title);
	}

	public String getTitle() {
		return title;
	}

	/** shows the screen */
	public void show() {
		ScreenManager.instance.setCurrentView(this);
	}

	/** closes the dialog of the screen */
	public void hide() {
		// Kept aside before onHide, which clears the field.
		Dialog d = dialog;
		onHide();
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
	}

	/** Shows the new title and ticker on a dialog already built. */
	void refreshTitle() {
		final Dialog d = dialog;
		if (d != null && ScreenManager.instance != null) {
			// Only the title is shown; the ticker is stored but not displayed. The update runs on
			// the UI thread, as Dialog needs.
			ScreenManager.instance.runOnUiThread(new Runnable() {
				public void run() {
					d.setTitle(title);
				}
			});
		}
	}

	@Override
	public Object getView() {
		// Built once, then reused until onHide drops it.
		if (dialog == null) {
			dialog = createDialog();
		}
		return dialog;
	}

	@Override
	public Object getCanvasView() {
		return dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
	}

	@Override
	public boolean isShown() {
		return dialog != null && dialog.isShowing();
	}

	@Override
	public int getWidth() {
		View v = (View) getCanvasView();
		// Before layout the view has width 0, so the screen width is used instead.
		if (v != null && v.getWidth() > 0) {
			return v.getWidth();
		}
		return MIDlet.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onHide() {
		dialog = null;
	}
}
