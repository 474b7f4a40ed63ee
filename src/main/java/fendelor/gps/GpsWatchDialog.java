/*
 * Form that shows the latest GPS fix as label and value rows. onGpsFix stores the fix in a static
 * field and posts this Runnable to the display handler. run then builds alternating label and
 * value strings and either creates new StringItems or updates the existing ones in place. The back
 * command calls the subclass's hide.
 */
package fendelor.gps;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import unnamed.GuiMaster;
import unnamed.CommandListener;
import unnamed.GeoPoint2;
import unnamed.Item;
import unnamed.LocationFix;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.StringUtil;

public abstract class GpsWatchDialog extends Form implements CommandListener,
		Runnable {
	private static Segment backCommand = new Segment("Back",2,1);
	private static Segment testCommand = new Segment("Tttt",2,1);
	/**
	 * Static, so the fix is shared by all instances of this dialog.
	 */
	private static LocationFix currentFix;
	private StringItem[] items;
	private boolean active;

	public GpsWatchDialog() {
		super("GPS Coordinates");
		this.active = false;
		a(backCommand);
		setCommandListener(this);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getActive() {
		return this.active;
	}

	public void onGpsFix(LocationFix fix) {
		if (fix != null) {
			currentFix = fix;
			GuiMaster.getDisplay().handler.post((Runnable) this);
		}

	}

	/**
	 * Altitude comes from the passed fix, while position labels, satellites and accuracy come from
	 * currentFix. The result alternates label, value, label, value.
	 */
	private static String[] buildLines(LocationFix fix) {
		GeoPoint2 point = fix.getPosition();
		String[] result = StringUtil.concat(currentFix.getPosition().getLabels(),
				new String[] { "H\u00f6he",
						new StringBuilder(String.valueOf(point.getAltitude()))
								.append("m").toString(), "Sat.",
						new StringBuilder(String.valueOf(currentFix
								.getSatellites())).toString(), "Pr\u00e4zision",
						new StringBuilder(String.valueOf(
								currentFix.getAccuracy())).append("m")
								.toString() });

		return result;
	}

	@Override
	public void run() {
		LocationFix fix;
		// The static field is read once into a local, so the rest of run uses one fix even if
		// onGpsFix replaces it meanwhile.
		if (currentFix != null) {
			fix = currentFix;
		} else
			return;
		if (fix == null)
			return;
		String[] lines = buildLines(fix);
		// Items are rebuilt only when the number of pairs changes. For example, if the position
		// gives 4 strings, 4 + 6 = 10 lines make 5 items. A later fix with the same count updates
		// those 5 items in place.
		if ((this.items == null) || (this.items.length != lines.length / 2)) {
			this.items = new StringItem[lines.length / 2];
			e();
			for (int i = 0; i < this.items.length; ++i) {
				this.items[i] = new StringItem(lines[(i * 2 + 0)], lines[(i * 2 + 1)]);
				a((Item) this.items[i]);
			}
		} else {
			for (int i = 0; i < this.items.length; ++i) {
				this.items[i].setLabel(lines[(i * 2 + 0)]);
				this.items[i].setText(lines[(i * 2 + 1)]);
			}
		}
	}

	@Override
	public void commandAction(Segment command, ScreenItem selected) {
		hide();
	}

	@Override
	public abstract void hide();

	public abstract void refresh();
}
