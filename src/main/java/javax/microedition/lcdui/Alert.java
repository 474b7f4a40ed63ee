package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import unnamed.AlertButtonListener;
import unnamed.AlertDialogWrapper;
import unnamed.BitmapImage;
import unnamed.CommandListener;
import unnamed.ScreenId;
import unnamed.ScreenItem;
import unnamed.ScreenManager;
import unnamed.Segment;

/**
 * A message with up to three command buttons (MIDP Alert), shown as an AlertDialogWrapper. It
 * closes itself after its timeout unless that is -2 (forever); on closing it returns to the
 * screen ScreenManager recorded for it.
 */
public class Alert extends Displayable {
	public static final int FOREVER = -2;

	final String text;
	final BitmapImage image;
	final ScreenId type;
	/**
	 * Given in ms. Only values above 0 schedule the close, so 0 and FOREVER both keep the alert
	 * open.
	 */
	int timeout = 10000;
	/** set when a command that ends the alert (exit) was chosen */
	boolean commandChosen;

	/** Without a listener of its own a command returns to the screen before the alert. */
	static final CommandListener dismissListener = new CommandListener() {
		public void commandAction(Segment command, ScreenItem screen) {
			if (ScreenManager.instance != null) {
				ScreenManager.instance.setCurrentView(ScreenManager.instance.dialogView);
			}
		}
	};

	public Alert(String title, String text, BitmapImage image, ScreenId type) {
		super(title);
		this.text = text;
		this.image = image;
		this.type = type;
	}

	/** the commands of the three buttons: positive, negative, neutral */
	public static Segment[] a(Alert al) {
		Segment[] buttons = new Segment[3];
		// Only the first three commands get buttons, and missing ones leave null slots. The order
		// matches the "which" array in createDialog.
		for (int i = 0; i < 3 && i < al.commands.size(); i++) {
			buttons[i] = (Segment) al.commands.elementAt(i);
		}
		return buttons;
	}

	public static void a(Alert al, boolean chosen) {
		al.commandChosen = chosen;
	}

	public static ScreenItem b(Alert al) {
		return al;
	}

	public static CommandListener c(Alert al) {
		// With no listener of its own, the alert falls back to returning to the recorded screen.
		return al.listener != null ? al.listener : dismissListener;
	}

	public static boolean d(Alert al) {
		return al.commandChosen;
	}

	public static int e(Alert al) {
		return al.timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void a(int timeout) {
		setTimeout(timeout);
	}

	public int getTimeout() {
		return timeout;
	}

	public String getString() {
		return text;
	}

	@Override
	Dialog createDialog() {
		final AlertDialogWrapper d = new AlertDialogWrapper(this, title);
		d.setMessage(text);
		if (image != null) {
			d.setIcon(new BitmapDrawable(d.getContext().getResources(), image.bitmap));
		}
		AlertButtonListener buttons = new AlertButtonListener(this);
		int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		Segment[] c = a(this);
		for (int i = 0; i < 3; i++) {
			if (c[i] != null) {
				d.setButton(which[i], c[i], buttons);
			}
		}
		// Reset on each build, so a choice from an earlier showing does not carry over.
		commandChosen = false;
		d.setCancelable(true);
		// The timeout is read when the dialog is built, so a later setTimeout only affects the
		// next build.
		if (timeout > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					// The user may have closed the dialog already.
					if (d.isShowing()) {
						d.dismiss();
					}
				}
			}, timeout);
		}
		if (type != null && ScreenManager.instance != null) {
			type.show(ScreenManager.instance);
		}
		return d;
	}
}
