/*
 * An info list that offers a rating entry (only when rating is enabled), documentation, an error
 * report and version details. On the first run it shows a next command and a "don't ask again"
 * command, and otherwise a back command. The constructor stores the list position of each entry,
 * and commandAction compares the selected position with those stored positions to choose what to
 * do. On the first run, Back or "don't ask again" writes "hidden" = "true", which isHiddenSet
 * reads; both commands then switch to the main canvas.
 */
package fendelor.gui;

import onyx.microedition.lcdui.RichList;

import unnamed.CommandListener;
import unnamed.ScreenItem;
import unnamed.Dialogs;
import unnamed.GuiMaster;
import unnamed.AppInfo;
import unnamed.Segment;
import unnamed.ImageLoader;
import unnamed.MenuItem;
import unnamed.AppLog;
import unnamed.Settings2;
import unnamed.Visualisation;

/**
 *
 * Info menu with rating, documentation, error report and version entries
 *
 */
public class StartMenu extends RichList implements CommandListener {

	private static final Segment acceptCommand = Dialogs.btnNext;
	private static final Segment neverAskCommand = new Segment("Nicht mehr Fragen", 2, 2);
	/**
	 * Stays -1 when rating is disabled, because no rating entry is added.
	 */
	private int sendRatingIndex = -1;
	private int docIndex = -1;
	private int errorIndex = -1;
	private int aboutIndex = -1;

	private boolean ratingEnabled;
	private boolean firstRun;

	public StartMenu(boolean ratingEnabled, boolean firstRun) {
		super("ape@map Infos", 3);

		b(Visualisation.transparentOverlay);

		this.ratingEnabled = ratingEnabled;
		this.firstRun = firstRun;

		if (this.firstRun) {
			a(acceptCommand);
			a(neverAskCommand);
		} else {
			a(GuiMaster.backCommand);
		}

		if (this.ratingEnabled) {
			sendRatingIndex = b(new MenuItem("Bewertung senden", ImageLoader.getIcon("statistic_hohe.png"), "Wie freuen uns über Deine Bewertung", -1, false, true));
		}

		docIndex = b(new MenuItem("Dokumentation & Funktionen", ImageLoader.getIcon("doku.png"), "Die Dokumentation steht online zu Verfügung", -1, false, true));
		errorIndex = b(new MenuItem("Fehlerdatei senden", ImageLoader.getIcon("a_nms.png"), "Wenn's Probleme gibt, dann sende uns diese Info mit einer kurzen Beschreibung", -1, false, true));
		aboutIndex = b(new MenuItem("Über ape@map", ImageLoader.getIcon("ape_blue.png"), "Versionsinfos", -1, false, true));

		setCommandListener(this);
	}

	public static boolean isHiddenSet() {
		boolean retVal = false;

		try {
			// Any failure reading the setting is treated as false.
			retVal = Settings2.getInstance().getBoolean("hidden");
		} catch (Exception ex) {
		}
		return retVal;
	}

	@Override
	public void commandAction(Segment command, ScreenItem dialog2) {
		try {

			if (command == neverAskCommand || command == GuiMaster.backCommand) {
				// The "hidden" flag is written only on the first run, and a failed write is
				// ignored so the main canvas still opens.
				if (firstRun) {
					try {
						Settings2.getInstance().set("hidden", "true");
					} catch (Exception ex) {
					}
				}
				openMainMenu();
			} else if (command == acceptCommand) {
				openMainMenu();
			} else if (command != acceptCommand && command == a) {
				int index = e();

				if (index == sendRatingIndex) {
					Dialogs.openUrl("market");
				}
				if (index == docIndex) {
					Dialogs.openUrl("http://docs.example/documentation/app/symbols.html");
				} else if (index == errorIndex) {
					AppLog.sendErrorReport();
				} else if (index == aboutIndex) {
					AppInfo.showAboutDialog();
				}
			}
		} catch (Exception ex) {
			// Any exception thrown by an action is logged instead of being passed on to the
			// caller.
			AppLog.logFailure("Operation fehlgeschladen!", ex);
		}
	}

	public void openMainMenu() {
		GuiMaster.getDisplay().a(GuiMaster.getInstance().canvas);
	}
}
