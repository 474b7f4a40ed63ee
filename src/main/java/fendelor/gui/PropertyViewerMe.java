/*
 * A settings screen made of a list of setting groups and one shared form that shows the settings
 * of the chosen group. Choosing a list entry looks up the group id paired with the selected entry
 * in itemIds, and populateForm then fills the form with one property item per visible setting of
 * that group, taken from Settings2. Other code can call register to add a new group or, when it
 * passes a callback, a command; both kinds are kept in static arrays shared by all instances, and
 * rebuildMenu is run after each change. Values that differ for settings with the restart flag set
 * restartPending, which leaveSettings checks before it shows the restart alert and runs the stored
 * callback.
 */
package fendelor.gui;

import java.util.Enumeration;

import javax.microedition.lcdui.Form;

import onyx.microedition.lcdui.RichList;

import unnamed.PropertyItem;
import unnamed.AppInfo;
import unnamed.BooleanPropertyItem;
import unnamed.Callback;
import unnamed.ChoicePropertyItem;
import unnamed.Segment;
import unnamed.CommandListener;
import unnamed.CommandTarget;
import unnamed.ScreenItem;
import unnamed.Dialogs;
import unnamed.TaskExecutor;
import unnamed.Item;
import unnamed.GuiMaster;
import unnamed.ItemStateListener;
import unnamed.MenuItem;
import unnamed.LicenseManager;
import unnamed.AppLog;
import unnamed.RemovePropertyListener;
import unnamed.SaveProfileSimpleTask;
import unnamed.SaveProfileTask;
import unnamed.Settings2;
import unnamed.SettingDefinition;
import unnamed.SettingOptions;
import unnamed.Store;
import unnamed.TextPropertyItem;
import unnamed.ImageLoader;

/**
 * Shows a menu for editing properties (Settings).
 *
 * - Editing the values of settings (form)
 * - Menu for selecting Setting Group(Menu)
 * */
public class PropertyViewerMe extends RichList implements CommandListener, ItemStateListener, Store {
	private static final Segment backCommand = GuiMaster.backCommand;
	private static final Segment resetCommand = new Segment("Reset", 8, 2);
	private static final Segment infoCommand = new Segment("Information", 8, 3);
	private static final Segment editCommand = new Segment("Edit", 8, 4);

	private static final Segment okCommand = new Segment("Ok", 4, 14);
	private static final Segment saveProfileCommand = new Segment("Profil speichern", 1, 15);
	private static final Segment loadProfileCommand = new Segment("Profil laden", 1, 16);
	private static final Segment selectCommand = new Segment("Auswahl", 4, 17);
	private static final Segment aboutCommand = new Segment("Über ape@map", 1, 999);
	private static final Segment sendErrorCommand = new Segment("Fehlerdatei senden", 1, 1000);

	/**
	 * Shared by all instances and grown by one entry for each register call that passes a
	 * callback; only clearDynamicCommands empties it. dynamicCount records how many of these were
	 * last added to the list, and rebuildMenu adds them all again whenever that count differs from
	 * the array length.
	 */
	private static Segment[] dynamicCommands = null;
	private int dynamicCount;

	private Callback callback;
	private Object callbackData;

	/**
	 * Set by checkRestartNeeded and cleared by leaveSettings once the restart alert has been
	 * shown, so one alert covers any number of changes.
	 */
	private boolean restartPending = false;

	/**
	 * Stays null until reloadProperties runs, and showPropertyGroup hands it straight to
	 * populateForm, so reloadProperties must be called before any group is shown.
	 */
	private Settings2 propertyStore = null;
	/**
	 * Stays -1 until populateForm records the group it is filling.
	 */
	private int currentGroup = -1;
	/**
	 * Even slots hold a list index and the following odd slot its group id; 22 slots are used by
	 * the fixed entries, and the array grows when more registered groups need slots.
	 */
	private int[] itemIds = new int[32]; // pairs of list index and group id

	/**
	 * One form is reused for every group and refilled by populateForm; backToMenu decides whether
	 * Back on the form returns to the group list or leaves the settings.
	 */
	private Form form = null;
	private boolean backToMenu = true;

	public static int getCurrentGroup(PropertyViewerMe me) {
		return me.currentGroup;
	}

	/**
	 * Static entry point for other classes; it runs the private restart check against this
	 * viewer's store.
	 */
	public static void checkRestartNeededFor(PropertyViewerMe me, String key, String _val) {
		me.checkRestartNeeded(key, _val);
	}

	/**
	 * @param me the viewer
	 * @return a reference to the PropertyViewers Settings
	 */
	public static Settings2 getPropertyStore(PropertyViewerMe me) {
		return me.propertyStore;
	}

	public static Segment getResetCommand() {
		return resetCommand;
	}

	public static Segment getInfoCommand() {
		return infoCommand;
	}

	public static Segment getEditCommand() {
		return editCommand;
	}

	public PropertyViewerMe() {
		super("Einstellungen", 3);

		a(backCommand);
		a(saveProfileCommand);
		a(loadProfileCommand);
		c(selectCommand);
		setCommandListener(this);

		// The list is built here, before the form exists, so the fixed entries are present from
		// the start.
		rebuildMenu();

		form = new Form("Allgemein");
		form.a(backCommand);
		form.a(this); //item state listener for the property values
		form.setCommandListener(this);
	}

	public void setCallback(Callback callbackInstance, Object callbackData) {
		callback = callbackInstance;
		this.callbackData = callbackData;
	}

	/**
	 * Sets restartPending only when the value is non-null, the setting is defined, its restart
	 * flag is set, and the value differs from the stored one. For example, stored "true" and new
	 * "true" leave it unchanged. Any exception is swallowed, so a lookup failure never triggers
	 * the prompt.
	 */
	private void checkRestartNeeded(String key, String val) {
		try {
			SettingDefinition settingItem = Settings2.getInstance().getSettingItem(key);
			if (val != null && settingItem != null) {
				if ((settingItem.flags & 8) != 0) //setting needs a restart when changed
				{
					// This compares against the value still in the store, so the check only means
					// something if it runs before the new value is written.
					if (!val.equals(propertyStore.get(key))) {
						restartPending = true; //set restart active
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Drops the commands registered with a callback.
	 * */
	public static void clearDynamicCommands() {
		dynamicCommands = null;
	}

	@Override
	public boolean contains(Object id) {
		// Always reports that no id is present.
		return false;
	}

	/**
	 * Registers a settings group, or a command when a callback is given.
	 * */
	@Override
	public Object register(String sectionName, String keyName, Callback callback, Object callBackData) {
		Object id;
		// Without a callback a new settings group is added and its id is returned boxed. With a
		// callback a CommandTarget is created and returned. The first command gets priority 99 and
		// each later one 99 plus the current array length, so the second gets 100.
		if (callback == null) {
			id = new Integer(addEntry(sectionName, keyName));
		} else {
			if (dynamicCommands == null) {
				CommandTarget command = new CommandTarget(sectionName, 1, 99, callback, callBackData);
				id = command;
				dynamicCommands = new Segment[]{command};
			} else {
				CommandTarget command = new CommandTarget(sectionName, 1, 99 + dynamicCommands.length, callback,
						callBackData);
				id = command;

				// The array is copied into one that is one slot longer, with the new command
				// placed last.
				Segment[] cmds = new Segment[dynamicCommands.length + 1];
				for (int i = 0; i < dynamicCommands.length; i++) {
					cmds[i] = dynamicCommands[i];
				}
				cmds[cmds.length - 1] = command;

				dynamicCommands = cmds;
			}
			// The array length now differs from dynamicCount, so rebuildMenu adds the commands to
			// the list again.
			rebuildMenu();
		}
		return id;
	}

	@Override
	public void flush() {
	}

	/**
	 * Returns the new group's id. The first group gets 0x4000 and each later one doubles the last,
	 * which gives single-bit ids 0x4000, 0x8000 and so on; with int arithmetic the 18th group gets
	 * Integer.MIN_VALUE. Command priorities run 199, 201, 202, … because later ones use the new
	 * array length plus 199.
	 */
	private int addEntry(String title, String description) {
		int id;

		// SettingDefinition.groupIds must already be a non-null array; an empty array marks that
		// no group is registered yet.
		if (SettingDefinition.groupIds.length == 0) {
			SettingDefinition.groupIds = new int[]{0X4000};

			Segment c = new Segment(title, description, 1, 199);
			SettingDefinition.groupCommands = new Segment[]{c};
			id = SettingDefinition.groupIds[0];

			rebuildMenu();
		} else {
			// each new group id doubles the last one
			id = SettingDefinition.groupIds[SettingDefinition.groupIds.length - 1] * 2;
			int[] settingItemIds = new int[SettingDefinition.groupIds.length + 1];

			settingItemIds[SettingDefinition.groupIds.length] = id;
			for (int i = 0; i < SettingDefinition.groupIds.length; ++i) {
				settingItemIds[i] = SettingDefinition.groupIds[i];
			}
			SettingDefinition.groupIds = settingItemIds;

			// groupCommands is grown in step with groupIds, so index k in both arrays always
			// refers to the same group, which rebuildMenu depends on.
			Segment[] commands = new Segment[settingItemIds.length];
			commands[SettingDefinition.groupCommands.length] = new Segment(title, description, 1, commands.length + 199);
			for (int i = 0; i < SettingDefinition.groupCommands.length; ++i) {
				commands[i] = SettingDefinition.groupCommands[i];
			}
			SettingDefinition.groupCommands = commands;

			// Each new group raises neededSize by one, so this call rebuilds the list and the new
			// entry appears.
			rebuildMenu();
		}

		return id;
	}

	/**
	 * Picks up the current Settings2 instance, which populateForm reads from; it must be called
	 * before a group is opened.
	 */
	public void reloadProperties() {
		propertyStore = Settings2.getInstance();
		rebuildMenu();
	}

	/**
	 * The menu for selecting a settings group
	 * * Appends the registered groups SettingDefinition.groupCommands[i] and the registered commands to the list
	 * */
	public void rebuildMenu() {
		// Eleven fixed entries plus one per registered group; the list is only rebuilt when it holds
		// fewer items than this.
		int neededSize = 11;
		int applicationSize;
		if (dynamicCommands != null) {
			applicationSize = dynamicCommands.length + 10;
		} else {
			applicationSize = 10;
		}

		// Each non-null group command adds one expected entry. With two registered groups,
		// neededSize is 13.
		for (int i = 0; i < SettingDefinition.groupCommands.length; i++) {
			if (SettingDefinition.groupCommands[i] != null) {
				applicationSize++;
				neededSize++;
			}
		}

		// rebuild the entries when the list holds fewer items than expected
		if (f() < neededSize) {
			d();
			// Room is kept for the 11 fixed pairs plus one pair per group. The initial 32 slots
			// hold five groups; six groups need 34, so the array is replaced.
			if (itemIds.length < 22 + 2 * SettingDefinition.groupIds.length) {
				itemIds = new int[22 + 2 * SettingDefinition.groupIds.length];
			}

			// Each even slot stores the value returned when the entry is added, and the odd slot
			// after it stores the group id; commandAction searches only the even slots.
			itemIds[0] = b(new MenuItem("Lizenzen", ImageLoader.getIcon("lic.png"),
					"Informationen welche Lizenzen sind aktiv und Eingabe von Lizenzen", -1, false, true));
			// Group id 1024 is handled specially in commandAction, which opens the license dialog
			// instead of the form.
			itemIds[1] = 1024;
			itemIds[2] = b(new MenuItem("Karten", ImageLoader.getImage("l_map.png"),
					"Darstellung, Richtungszeiger, Kartenwechsel, ...", -1, false, true));
			itemIds[3] = 16;
			itemIds[4] = b(new MenuItem("Track", ImageLoader.getImage("track.png"),
					"Darstellung, Abstand, Spur, Speicherung, Navigationzeiger, Signalisierung, ...", -1, false, true));
			itemIds[5] = 2;
			itemIds[6] = b(new MenuItem("Wegpunkte", ImageLoader.getImage("wp.png"),
					"Suchumkreis, Wegpunktdistanz", -1, false, true));
			itemIds[7] = 4;
			itemIds[8] = b(
					new MenuItem("GPS", ImageLoader.getImage("gps.png"), "GPS Quelle(Intern, Bluetooth), Höhenkorrektur, A-GPS, ...", -1, false, true));
			itemIds[9] = 8;
			itemIds[10] =
					b(new MenuItem("Apemap Verzeichnis", ImageLoader.getImage("directory.png"), "Pfad des Arbeitsverzeichnis", -1, false, true));
			itemIds[11] = 2048;
			itemIds[12] =
					b(new MenuItem("Kommunikation", ImageLoader.getImage("ae_nms.png"), "Navigationsnachrichten, ...", -1, false, true));
			itemIds[13] = 32;
			itemIds[14] = b(new MenuItem("Anzeige", ImageLoader.getImage("display.png"), "Displayausrichtung, Beleuchtung, Farbe, ...", -1, false, true));
			itemIds[15] = 256;
			itemIds[16] =
					b(new MenuItem("Statistik", ImageLoader.getImage("e_stat.png"), "Größe, Geschlecht, Alter, Gewicht, ...", -1, false, true));
			itemIds[17] = 512;
			itemIds[18] = a("Alle Einstellungen", ImageLoader.getImage("file.png"));
			// The "all settings" entry passes -1 through unchanged as its group id.
			itemIds[19] = -1;
			itemIds[20] = a("Plugins", ImageLoader.getImage("up.png"));
			itemIds[21] = 128;

			// Registered groups go after the 11 fixed pairs.
			int pos = 22;

			for (int k = 0; k < SettingDefinition.groupIds.length; k++) {
				if (SettingDefinition.groupCommands[k] != null) {
					String title = SettingDefinition.groupCommands[k].getText();
					// The command's label is used as the icon file name, and "up.png" is used when
					// it has none.
					String icon = SettingDefinition.groupCommands[k].getLabel();

					if (icon == null) {
						icon = "up.png";
					}

					itemIds[pos] = a(title, ImageLoader.getImage(icon));
					itemIds[pos + 1] = SettingDefinition.groupIds[k];
					pos += 2;
				}
			}

		}

		// Commands are appended only when their number changed since the last append, so repeated
		// rebuilds with no new registration add nothing.
		if (dynamicCommands != null) {
			if (dynamicCount != dynamicCommands.length) {
				dynamicCount = 0;
				for (int i = 0; i < dynamicCommands.length; i++) {
					a(dynamicCommands[i]);
					++dynamicCount;
				}
			}
		}
	}

	/**
	 * This handles all the SettingItems events and opens them in the form dialog for adding TextPropertyItems to it
	 * */
	@Override
	public void commandAction(Segment command, ScreenItem dialog2) {

		if (command == selectCommand) /*from List(normal Menu)*/ {
			int id = e();
			// Only even slots are compared, and the loop stops at the first match, so the fixed
			// entries are found before any group entries.
			for (int i = 0; i < itemIds.length; i = i + 2) {
				if (itemIds[i] == id) {
					if (itemIds[i + 1] == 1024) {
						LicenseManager.getInstance().showLicenseDialog();
					} else {
						showPropertyGroup(itemIds[i + 1], true, c(id));
					}
					break;
				}
			}
		} else if (command == backCommand) {
			// Back on the list itself, or on a form opened with backToMenu false, leaves the
			// settings; Back on a form opened from the list shows the list again.
			if (dialog2 == this || !backToMenu) {
				leaveSettings();
			} else {
				returnToMainMenu();
			}
		} else if (command == aboutCommand) {
			AppInfo.showAboutDialog();
		} else if (command == sendErrorCommand) {
			AppLog.sendErrorReport();
		} else if (command == saveProfileCommand) {
			TaskExecutor.execute(new SaveProfileTask(this));
		} else if (command == loadProfileCommand) {
			TaskExecutor.execute(new SaveProfileSimpleTask(this));
		} else if (command instanceof CommandTarget) {
			// The settings are left first, which may show the restart alert and run the stored
			// callback, and only then does the command's own target run with its payload.
			CommandTarget c = (CommandTarget) command;
			leaveSettings();
			c.target.onAction(c.payload);
		}
		// Reset after every command, so the flag set by showPropertyGroup applies only until the
		// next command.
		backToMenu = true;
	}

	public void returnToMainMenu() {
		GuiMaster.getDisplay().a(this);
	}

	public void showGroupById(int id) {
		showPropertyGroup(id, true, null);
	}

	/**
	 *
	 * @param id the settings group id
	 * @param backToMenu whether back returns to the group menu
	 * @param title that appears on the top, or null to keep the current one
	 */
	public void showPropertyGroup(int id, boolean backToMenu, String title) {
		this.backToMenu = backToMenu;
		if (title != null) {
			form.b(title);
		}

		// populateForm records the group and refills the shared form before the form is displayed.
		populateForm(propertyStore, id);
		GuiMaster.getDisplay().a(form);
	}

	public void leaveSettings() {
		// When a restart is pending the alert is shown instead of showCanvas, and the flag is
		// cleared so the alert appears only once.
		if (restartPending) {
			Dialogs.showAlertForScreen(
					"Die von dir geänderten Einstellungen werden erst wirksam, wenn ape@map neu gestartet wird.\n\nape@map jetzt beenden?",
					"Diese Änderung erfordert einen Neustart!", GuiMaster.getCanvas(), true, true);

			restartPending = false;
		} else {
			GuiMaster.showCanvas();
		}
		// The callback runs once and is then cleared, so leaving again does not call it a second
		// time.
		if (callback != null) {
			callback.onAction(callbackData);
			setCallback(null, null);
		}
	}

	/**
	 * Fills the form with an item for every visible setting of the group
	 * @param store the settings
	 * @param id the settings group id
	 */
	private void populateForm(Settings2 store, int id) {
		// The group is recorded before the form is refilled, so getCurrentGroup already returns
		// the new id while items are being built.
		currentGroup = id;
		rebuildMenu();

		form.e();

		Enumeration ids = store.getKeys(id);
		while (ids.hasMoreElements()) {
			String key = (String) ids.nextElement();
			try {
				SettingDefinition property = store.getSettingItem(key);
				String val = store.get(key);

				// A setting is skipped when flag bit 1 is set or when its definition is the shared
				// hidden one.
				boolean hide = (property.flags & 1) != 0;
				if (property == SettingDefinition.hidden) {
					hide = true;
				}

				if (!hide) {
					addPropertyItem(property, key, val);
				}
			} catch (Exception ex) {
				AppLog.logErrorWithCause("Loading property \"" + key + "\" failed!", ex);
			}
		}
	}

	public void confirmReset(Settings2 store, String key) {
		Dialogs.showYesNoAlert(key, "Willst du diese Eigenschaft wirklich zurücksetzen??",
				new RemovePropertyListener(this, key, store, this));
	}

	@Override
	public void onItemStateChanged(Item item) {
		// Only property items write their value back; other items are ignored.
		if (item instanceof PropertyItem) {
			(((PropertyItem) item)).applyValue();
		}
	}

	/**
	 * A new PropertyItem is added to the form
	 * @param property
	 * @param key the ID of the SettingsItem for the Property
	 * @param val
	 */
	private void addPropertyItem(SettingDefinition property, String key, String val) {
		// A setting with no stored value gets no item in the form.
		if (val == null) {
			return;
		}

		String name = key;
		if ((property != null) && (property.label != null)) {
			name = property.label;
		}

		// Settings whose options are a SettingOptions instance get a choice item; all others are
		// chosen by type. Type 2 gets a boolean item unless flag 4 is set, in which case it gets a
		// text item showing onOffOptions[0] for "true" and onOffOptions[1] for any other value.
		// Every other type gets a text item.
		if ((property.getOptions() != null) && (property.getOptions() instanceof SettingOptions)) {
			form.a(new ChoicePropertyItem(this, property, key, name, val));
		} else {
			switch (property.type) {
				case 1:
					form.a(new TextPropertyItem(this, property, key, name, val));
					break;
				case 2:
					if ((property.flags & 4) == 0) {
						form.a(new BooleanPropertyItem(this, property, key, name, val));
					} else if (val.equals("true"))
					{
						form.a(new TextPropertyItem(this, property, key, name, SettingOptions.onOffOptions[0]));
					} else {
						form.a(new TextPropertyItem(this, property, key, name, SettingOptions.onOffOptions[1]));
					}
					break;
				case 3:
					form.a(new TextPropertyItem(this, property, key, name, val));
					break;
				default:
					form.a(new TextPropertyItem(this, property, key, name, val));
					break;
			}
		}
	}

}
