/*
 * Builds and drives one reused form for writing a navigation message. openAt resets every field
 * and sets the starting flags from whether a location was given. setMessage loads an existing
 * NmsMessage into the same fields, and buildItems rebuilds the item list from the current state.
 * Which items and commands appear depends on the location's validity, the help checkbox, the type
 * choice and addressList. Send and save pass this dialog to TaskExecutor tasks, and the static
 * accessors let helpers read the fields and change flags, addressList and the sending state.
 */
package fendelor.nms;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.AddressSearchListener;
import unnamed.CommandListener;
import unnamed.Segment;
import unnamed.ScreenItem;
import unnamed.TaskExecutor;
import unnamed.Item;
import unnamed.GeoPoint2;
import unnamed.ImageLoader;
import unnamed.ItemCommandListener;
import unnamed.NmsMessage;
import unnamed.SaveMessageTask;
import unnamed.SendDialogListener;
import unnamed.SendMessageTask;
import unnamed.GuiMaster;
import unnamed.ValueHolder;

public class NmsSendDialog extends Form implements CommandListener {

	/**
	 * Bit set that openAt seeds (257, i.e. 0x100 | 1, without a location; 1 with one) or that
	 * setMessage copies from a message; helpers change it through addFlags and clearFlags.
	 */
	private int flags;

	private static final Segment sendCommand = new Segment("Senden",
			4, 1);

	private static final Segment backCommand = new Segment("Zurück",
			2, 2);

	private static final Segment saveCommand = new Segment("Speichern",
			8, 4);

	private static final Segment templateCommand = new Segment(
			"Vorlage verwenden", 8, 5);

	private static final Segment addressCommand = new Segment("Adressen",
			8, 3);

	private ValueHolder listener;

	/**
	 * When it holds more than one entry, buildItems shows addressChoice in place of the number or
	 * address field; commandAction sets it back to null after a handled command.
	 */
	private Vector addressList;

	private NmsMessage message;

	/**
	 * Set by showWaiting and cleared only through setSending; while it is true, commandAction
	 * ignores every command except those with index 2.
	 */
	private boolean sending = false;

	private StringItem coordinatesItem = new StringItem("Koordinaten:", "");

	private TextField addressField = new TextField("Adresse:", "", 48,
			17);

	private TextField numberField;

	private ItemCommandListener commandListener;

	private TextField messageField;

	private ChoiceGroup typeGroup;

	private ChoiceGroup helpGroup;

	private ChoiceGroup addressChoice;

	private TextField[] templateFields;

	private ChoiceGroup templateChoice;

	private GeoPoint2 location;

	/**
	 * Single shared dialog: openAt creates it lazily, and reset() drops it so the next open builds
	 * a new one.
	 */
	private static NmsSendDialog instance;

	private NmsSendDialog() {
		super("Nav. Message");

		// With contacts enabled, both input fields get addressCommand and share one
		// AddressSearchListener; otherwise the number field is plain.
		if (NmsMessage.isContactsEnabled()) {
			numberField = new TextField("Nummer:", "", 16,
					3);
			numberField.a(addressCommand);
			addressField.a(addressCommand);
			commandListener = new AddressSearchListener(this);
			numberField.setItemCommandListener(commandListener);
			addressField.setItemCommandListener(commandListener);
		} else {
			numberField = new TextField("Nummer:", "", 16,
					3);
		}

		messageField = new TextField("Nachricht:", "", 120, 1);
		typeGroup = new ChoiceGroup("NMS Type", 4,
				NmsMessage.networkTypes, null);
		helpGroup = new ChoiceGroup(null, 2, new String[] { "Als Hilferuf" },
				null);

		addressChoice = new ChoiceGroup(null, 2);

		templateFields = new TextField[3];
		for (int i = 0; i < templateFields.length; i++) {
			templateFields[i] = new TextField(i + 1 + ".Textvorlage:", "", 32,
					1);
		}
		templateChoice = new ChoiceGroup("Textvorlage:", 2,
				new String[] { "", "", "" }, null);

		a(new SendDialogListener(this));

		a(backCommand);
		a(saveCommand);
		a(templateCommand);
		setCommandListener(this);

		// Placeholder point used until openAt or setLocation replaces it.
		location = new GeoPoint2(0.0, 0.0, -1.0F);
	}

	public static void reset() {
		instance = null;
	}

	public static NmsSendDialog open(ValueHolder listener) {
		return openAt(listener, null);
	}

	public static NmsSendDialog openAt(ValueHolder listener,
			GeoPoint2 location) {

		// The same instance is reused, so every field a previous message or send touched is reset
		// below.
		if (instance == null) {
			instance = new NmsSendDialog();
		}

		instance.listener = listener;
		instance.message = null;
		instance.location = location;

		// Without a location the 0x100 bit is included (257 = 0x100 | 1), and the coordinates line
		// shows a fixed label instead of a position.
		if (location == null) {
			instance.flags = 257;
			instance.coordinatesItem.setText("NMS-Vorlage");
		} else {
			instance.flags = 1;
			instance.setLocation(location);
		}

		instance.b("Nav. Message");

		instance.typeGroup.setSelectedIndex(0, true);
		instance.helpGroup.setSelectedIndex(0, false);

		for (int i = 0; i < instance.templateFields.length; i++) {
			instance.templateChoice.setSelectedIndex(i, false);
			instance.templateFields[i].setString("");
		}

		instance.numberField.setString("");
		instance.addressField.setString("");
		instance.messageField.setString("");

		// Items are built only after all values are reset, because buildItems reads helpGroup,
		// typeGroup and location.
		instance.buildItems();
		return instance;
	}

	/**
	 * Without a valid location all three template fields are read. With one, only fields whose
	 * templateChoice entry is selected are read, so the rest stay null: selecting only index 1
	 * gives {null, text1, null}.
	 */
	public String[] getTemplateTexts() {
		String[] texts = new String[templateFields.length];

		if (location == null || !location.isValid()) {
			for (int i = 0; i < templateFields.length; i++) {
				texts[i] = templateFields[i].t_();
			}
		} else {
			for (int i = 0; i < templateFields.length; i++) {
				if (templateChoice.b(i)) {
					texts[i] = templateFields[i].t_();
				}
			}
		}

		return texts;
	}

	public void setLocation(GeoPoint2 location) {
		// A null location is replaced with the same placeholder the constructor uses, so
		// this.location is never null after this call.
		GeoPoint2 loc = location == null ? new GeoPoint2(0.0, 0.0, -1.0F) : location;

		coordinatesItem.setText(loc.format(1));

		this.location = loc;
	}

	public void setMessage(NmsMessage message) {
		this.message = message;

		// For an urgent message when a location is already set, the 0x100 bit is cleared, the
		// current location is kept and the message reference is dropped, so buildItems can offer
		// templateCommand again.
		if (message.isUrgent()) {
			if (location == null) {
				this.coordinatesItem.setText("NMS-Vorlage");
				flags = message.getFlags();
			} else {
				flags = message.getFlags();
				flags &= ~0x100;
				setLocation(location);
				this.message = null;
			}
		} else {
			flags = message.getFlags();
			setLocation(message.getLocation());
		}

		messageField.setString(message.getMessage());

		// Checked in this order, so a message that is both failed and sent selects index 2; if
		// none apply, the type choice is left as it was.
		if (message.isFailed()) {
			typeGroup.setSelectedIndex(2, true);
		} else if (message.isQueued()) {
			typeGroup.setSelectedIndex(0, true);
		} else if (message.isSent()) {
			typeGroup.setSelectedIndex(1, true);
		}

		if (message.isSent()) {
			addressField.setString(message.getAddress());
		} else {
			// phone number: leading '+' becomes "00", dashes are dropped
			String address = message.getAddress();
			StringBuffer b = new StringBuffer();
			char c;

			// For example "+49-171" becomes "0049171".
			for (int i = 0; i < address.length(); i++) {
				c = address.charAt(i);
				if (c == '+') {
					b.append("00");
				} else if (c != '-') {
					b.append(c);
				}
			}

			numberField.setString(b.toString());
		}

		if (message.name != null) {
			b("NMS (" + message.name + ")");
		} else {
			b("Nav. Message");
		}

		// Only archived urgent messages restore the template slots and tick the help checkbox;
		// without channels the slots are cleared.
		if (message.isArchived() && message.isUrgent()) {
			if (message.channels != null) {
				String[] values = message.channels;

				// Only the first templateFields.length channel values relabel a templateChoice
				// entry and fill a text field.
				for (int i = 0; i < values.length; i++) {
					if (i < templateFields.length) {
						templateChoice.set(i, values[i], null);
						templateFields[i].setString(values[i]);
					}
				}
			} else {
				for (int i = 0; i < instance.templateFields.length; i++) {
					templateChoice.setSelectedIndex(i, false);
					templateFields[i].setString("");
				}
			}

			helpGroup.setSelectedIndex(0, true);
		} else {
			helpGroup.setSelectedIndex(0, false);
		}

		refresh();
	}

	@Override
	public void commandAction(Segment command, ScreenItem displayable) {
		NmsManagementDialog managementDialog = NmsManagementDialog
				.getActiveInstance();

		// Index 2 is handled before the sending check, so it still works while a send is pending.
		if (command.getIndex() == 2) {
			// Back
			listener.onChanged();
		} else if (sending) {
			return;
		} else if (command == sendCommand) {
			// showWaiting sets sending before the text is read, so further commands are ignored
			// until setSending clears it.
			showWaiting();

			managementDialog.setListener((GeoPoint2) null);

			String text = messageField.t_();
			String[] templateTexts = getTemplateTexts();

			if (text == null) {
				return;
			}

			StringBuffer b = new StringBuffer(text.trim());

			// With help ticked, the non-empty template texts are added in parentheses: "Hi" with
			// {"a", null, "b"} becomes "Hi(a,b)". If none are non-empty, the lone '(' is removed
			// and the text stays "Hi".
			if (text != null && templateTexts != null && helpGroup.b(0)
					&& templateTexts.length > 0) {
				b.append('(');

				for (int i = 0; i < templateTexts.length; i++) {
					if (templateTexts[i] != null && templateTexts[i].length() > 0) {
						b.append(templateTexts[i]);
						b.append(',');
					}
				}

				if (b.charAt(b.length() - 1) == '(') {
					b.setLength(b.length() - 1);
				} else {
					b.setCharAt(b.length() - 1, ')');
				}
			}

			text = b.toString();

			TaskExecutor.execute(new SendMessageTask(this, text));
		} else if (command == saveCommand) {
			managementDialog.setListener((GeoPoint2) null);

			TaskExecutor.execute(new SaveMessageTask(this));
		} else if (command == templateCommand) {
			// Reachable only while buildItems has added templateCommand, which needs a valid
			// location and no loaded message.
			managementDialog.setListener(location);
			managementDialog.loadItems(256, true,
					this);
		} else {
			listener.onChanged();
		}

		// Reached after back, send, save and template handling, so the next buildItems falls back
		// to the number or address field; the early returns skip this reset.
		addressList = null;
	}

	public void showWaiting() {
		e();
		a(ImageLoader.getImage("hourglass.png"));
		a("Warten...");

		GuiMaster.getDisplay().setCurrent(this);
		sending = true;
	}

	/**
	 * Rebuilds the form from state. The order is the message field, the addressee input and the
	 * type choice. Then, with a valid location, templateChoice (only if help is ticked) and
	 * sendCommand follow. Without one come helpGroup, the three template fields when help is
	 * ticked, and no sendCommand. coordinatesItem always comes last.
	 */
	public void buildItems() {
		e();
		a((Item) messageField);

		if (addressList != null && addressList.size() > 1) {
			a((Item) addressChoice);
		} else {
			// Type index 1 switches the input to the address field; every other type uses the
			// number field.
			if (typeGroup.b(1)) {
				addressField.setLabel("Adresse:");
				a((Item) addressField);
			} else {
				numberField.setLabel("Nummer:");
				a((Item) numberField);
			}
		}

		a((Item) typeGroup);

		boolean isHelpActive = helpGroup.b(0);

		if (location != null && location.isValid()) {
			if (isHelpActive) {
				a((Item) templateChoice);
				a(sendCommand);
			} else {
				a(sendCommand);
			}
		} else {
			a((Item) helpGroup);

			if (isHelpActive) {
				for (int i = 0; i < templateFields.length; i++) {
					a((Item) templateFields[i]);
				}
			}

			removeCommand(sendCommand);
		}

		// templateCommand is offered only for a valid location with no loaded message.
		if (location != null && location.isValid() && message == null) {
			a(templateCommand);
		} else {
			removeCommand(templateCommand);
		}

		a((Item) coordinatesItem);
	}

	public static NmsSendDialog getInstance() {
		return instance;
	}

	public static ChoiceGroup getTypeGroup(NmsSendDialog d) {
		return d.typeGroup;
	}

	public static ChoiceGroup getHelpGroup(NmsSendDialog d) {
		return d.helpGroup;
	}

	public static ChoiceGroup getAddressChoice(NmsSendDialog d) {
		return d.addressChoice;
	}

	public static TextField getMessageField(NmsSendDialog d) {
		return d.messageField;
	}

	public static TextField getAddressField(NmsSendDialog d) {
		return d.addressField;
	}

	public static TextField getNumberField(NmsSendDialog d) {
		return d.numberField;
	}

	public static Vector getAddressList(NmsSendDialog d) {
		return d.addressList;
	}

	public static void setAddressList(NmsSendDialog d, Vector addressList) {
		d.addressList = addressList;
	}

	public static int getFlags(NmsSendDialog d) {
		return d.flags;
	}

	/**
	 * Keeps only the bits set in mask, e.g. a mask of ~0x100 removes the 0x100 bit and leaves the
	 * rest.
	 */
	public static void clearFlags(NmsSendDialog d, int mask) {
		d.flags &= mask;
	}

	public static void addFlags(NmsSendDialog d, int bits) {
		d.flags |= bits;
	}

	public static GeoPoint2 getLocation(NmsSendDialog d) {
		return d.location;
	}

	public static ValueHolder getListener(NmsSendDialog d) {
		return d.listener;
	}

	public static NmsMessage getMessage(NmsSendDialog d) {
		return d.message;
	}

	public static void setSending(NmsSendDialog d, boolean sending) {
		d.sending = sending;
	}

	/**
	 * Rebuilds the items, then makes this form the current display.
	 */
	public void refresh() {
		buildItems();
		GuiMaster.getDisplay().setCurrent(this);
	}

}
