/*
 * Models one outgoing message as bit flags, an optional location, a display name, an address, a
 * text and channels, and stores it as `key=value;` text. Each message is persisted as one UTF-8
 * file in a shared folder, and `loadMatching` lists that folder, parses each file and filters it
 * by flag bits. Display names come from matching the address against a contact list, which is read
 * from the PIM or from an encoded cache file. Static state is shared by all instances: the folder,
 * the contacts, the one-shot `saving` signal and the contact-loading switches. Flag setters save
 * at once, but only after `save` or `loadMatching` has given the message a file path.
 */
package unnamed;

import java.util.StringTokenizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.pim.ContactList;

import fendelor.nms.NmsManager;

public class NmsMessage {
	/** absolute resource name of the directory containing all nms files */
	public static String folder = null;
	public static String[] networkTypes = new String[] { "NMS", "HTTP", "SMS" };
	/**
	 * Filled from the "ch" field by splitting on ','; `serialize` writes it back trimmed and
	 * comma-joined, and a null entry leaves an empty slot, e.g. {"a", null, "b"} gives "ch=a,,b;".
	 */
	public String[] channels;
	public String name;
	/** set when a new non-urgent NMS file was created */
	public static boolean nmsFull;

	/**
	 * Clearing folder makes the next `buildFileName` or `loadMatching` re-read the "nms" text, and
	 * clearing contacts makes the next `getContacts` load them again when contacts are enabled.
	 */
	public static void reset() {
		folder = null;
		contacts=null;
	}

	/**
	 * These separators are shared by `serialize`, the parsing constructor and `extractValue`; a
	 * field value containing ';' is cut at that point when parsed again.
	 */
	protected static char valueSeparator = '=';
	protected static char fieldSeparator = ';';
	protected static char lineSeparator = '\n';
	protected String filePath;
	/**
	 * bit flags: 1 queued, 2 sent, 4 failed, 0x40 hidden, 0x100 urgent,
	 * 0x200 archived
	 */
	protected int flags = 1;

	protected String address;
	protected String message;
	protected GeoPoint2 location;

	public NmsMessage(int flags, String name, String address, String message,
			GeoPoint2 location) {
		this.flags = flags;
		this.name = name;
		this.address = address;
		this.message = message;
		this.location = location;
		// `setUrgent` cannot save here because no file path is set yet, so it only changes the
		// flag.
		if (location == null || !location.isValid() )
			this.setUrgent(true); // NMS ohne gültige Ortung ist urgent 
	}

	/** lädt einen NMS, hinterher noch die Adresse setzen */
	public NmsMessage(String aString) {
		// Splits on ';' only, so each token is one `key=value` field; in the multi-line format
		// every field after the first begins with '\n', which is dropped. For example
		// "t=257;\nmsg=Hi;\n" gives flags 257 (queued plus urgent) and message "Hi", and the
		// trailing "\n" token becomes "" with no value, so it is ignored.
		StringTokenizer aToken = new StringTokenizer(aString, ""
				+ fieldSeparator);
		while (aToken.hasMoreTokens()) {
			String field = aToken.nextToken();
			if (field.startsWith("" + lineSeparator))
				field = field.substring(1);

			String value = extractValue(field);
			if (value != null) {
				// Keys are matched by prefix and none of the other keys starts with 't'.
				// `Short.parseShort` throws on text that is not a number or is above 32767.
				if(field.startsWith("t"))
					this.flags = Short.parseShort(value);
				
				if (field.startsWith("loc"))
					this.location = new GeoPoint2(value);
				if (field.startsWith("name"))
					this.name = value;
				if (field.startsWith("adr"))
					this.address = value;
				if (field.startsWith("msg"))
					this.message = value;
				if (field.startsWith("ch"))
					this.channels = StringUtil.split(value, ',', '\n');
			}
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		// Returning "" lets `serialize` call `trim` and `replace` without a null check.
		if (message == null) {
			return "";
		}
		return message;
	}

	/**
	 * @return NmsMessage copy, which might be modified <code>NmsMessage</code>
	 */
	@Override
	public Object clone() {
		// Goes through the field constructor, so channels and filePath are not carried over, and
		// the copy becomes urgent when the location is missing or invalid. Without a file path,
		// the copy's flag setters never save.
		NmsMessage clonedMessage = new NmsMessage(flags, name, address, message,
				location);
		return clonedMessage;
	}

	/**
	 * @param aLongFormat
	 *            include name, address and channels
	 * @param aMultiLine
	 *            more than one line per field is allowed
	 * @return the serialized message.
	 */
	public String serialize(boolean aLongFormat, boolean aMultiLine) {

		// Fields are always written in the order t, loc, then name, adr and ch in the long format,
		// then msg. For example, flags 1 with no location and message "hello\nworld" in the
		// single-line short format gives "t=1;msg=hello world;".
		StringBuffer outs = new StringBuffer();
		outs.append('t');
		outs.append(valueSeparator);
		outs.append(flags);
		outs.append(fieldSeparator);
		if (aMultiLine)
			outs.append(lineSeparator);

		if (location != null) {
			outs.append("loc");
			outs.append(valueSeparator);
			outs.append(location != null ? location
					.format(1)
					: "Undef.");
			outs.append(fieldSeparator);
			if (aMultiLine)
				outs.append(lineSeparator);
		}

		if (aLongFormat) {
			if (name != null) {
				outs.append("name");
				outs.append(valueSeparator);
				outs.append(name.trim());
				outs.append(fieldSeparator);
				if (aMultiLine)
					outs.append(lineSeparator);
			}
			if (address != null) {
				outs.append("adr");
				outs.append(valueSeparator);
				outs.append(address.trim());
				outs.append(fieldSeparator);
				if (aMultiLine)
					outs.append(lineSeparator);
			}
			if(channels != null) {
				outs.append("ch");
				outs.append(valueSeparator);
				for (int i = 0; i < channels.length; i++) {
					if(channels[i]!=null)
						outs.append(channels[i].trim());
					if(i < channels.length - 1)
						outs.append(',');
				}
				outs.append(fieldSeparator);
				if (aMultiLine)
					outs.append(lineSeparator);
				
			}
		}
		// Multi-line output keeps line breaks inside the message, because the parser splits only
		// on ';'.
		if (aMultiLine) {
			outs.append("msg");
			outs.append(valueSeparator);
			outs.append(getMessage().trim());
			outs.append(fieldSeparator);
			outs.append(lineSeparator);

		}
		else {
			outs.append("msg");
			outs.append(valueSeparator);
			outs.append(getMessage().replace(lineSeparator,' ').trim());
			outs.append(fieldSeparator);

		}
		return outs.toString();
	}

	public GeoPoint2 getLocation() {
		return location;
	}

	public void setAddress(String aAddress) {
		// `aAddress` must not be null. The name is re-resolved only when the address really
		// changes, ignoring case, and `resolveName` clears the name when no contact matches.
		if (!aAddress.equalsIgnoreCase(address)) {
			address = aAddress;
			resolveName();
		}
	}

	/**
	 * @return Returns the address.
	 */
	public String getAddress() {
		if (address == null)
			return "";
		else
			return address;
	}

	public String getDisplayName() {
		// Falls back to the address, which itself falls back to "", so the result is never null.
		if (name == null)
			return getAddress();
		else
			return name;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return serialize(true, true);
	}

	public String[] toFields() {
		// Holds key/value pairs in slots 0-1, 2-3 and 4-5. Slots 2 and 3 stay null without a
		// location, the location uses `format(3)` rather than the `format(1)` of `serialize`, and
		// slot 5 holds the raw message, which may be null.
		String[] fields = new String[6];
		fields[0] = "t";
		fields[1] = "" + flags;
		if (location != null) {
			fields[2] = "loc";
			fields[3] = location != null ? location.format(3) :
					"Undef.";
		}
		fields[4] = "msg";
		fields[5] = message;

		return fields;
	}

	/**
	 * 
	 * @return message id
	 * @throws IOException
	 * @throws LocalizedException 
	 */
	public int send() throws IOException, LocalizedException {
		// Hands the message to the `NmsManager` singleton and returns the request id it gives
		// back.
		if (NmsManager.getInstance() == null)
			throw new LocalizedException("0074 NMS Sender isn't initialized");
		int id = NmsManager.getInstance().postRequest(this);
		return id;
	}

	/**
	 * sets or clears the sent flag and saves the message if it has a file.
	 */
	public void setSent(boolean aBool) {
		// Every flag setter follows this pattern: change the bit in memory, then rewrite the file
		// if there is one. Any exception from `save` is swallowed, so the in-memory flag stays
		// changed even when the file does not.
		if (aBool) {
			this.flags |= 2;
		} else {
			this.flags &= ~2;
		}
		try {
			if (this.hasFilePath())
				this.save();
		} catch (Exception e) {
		}
	}

	/**
	 * sets or clears the queued flag and saves the message if it has a file.
	 */
	public void setQueued(boolean aBool) {
		if (aBool) {
			this.flags |= 1;
		} else {
			this.flags &= ~1;
		}
		try {
			if (this.hasFilePath())
				this.save();
		} catch (Exception e) {
		}
	}

	/**
	 * @return Returns the queued.
	 */
	public boolean isQueued() {
		return (flags & 1) != 0;
	}

	public boolean isSent() {
		return (flags & 2) != 0;
	}

	public boolean isFailed() {
		return (flags & 4) != 0;
	}

	public void setHidden(boolean aBool) {
		if (aBool) {
			this.flags |= 0x40;
		} else {
			this.flags &= ~0x40;
		}
		try {
			// Keeps the shared saving signal at the value it had before this save, so hiding a
			// message does not show up in `consumeSavingFlag`.
			boolean id = saving;
			if (this.hasFilePath())
				this.save();
			saving = id;
		} catch (Exception e) {
		}
	}

	public boolean isHidden() {
		return (flags & 0x40) != 0;
	}
	public boolean isUrgent() {
		return ((flags & 0x100) != 0);
	}
	public void setUrgent(boolean aBool) {
		if (aBool) {
			flags |= 0x100;
		} else {
			flags &= ~0x100;
		}
		try {
			if (this.hasFilePath())
				this.save();
		} catch (Exception e) {
		}

	}

	public boolean isArchived() {
		return (flags & 0x200) != 0;
	}

	public void setArchived(boolean aBoolean) {
		if (aBoolean) {
			flags |= 0x200;
		} else {
			flags &= ~0x200;
		}
		try {
			if (this.hasFilePath())
				this.save();
		} catch (Exception e) {
		}
	}

	/**
	 * `getFlags` narrows the value to short; every bit used in this class fits below 0x8000.
	 */
	public void setFlags(short flags) {
		this.flags = flags;
	}

	public short getFlags() {
		return (short) flags;
	}

	/** flag, wenn eine <code>NmsMessage</code> neu geschrieben wird */
	protected static boolean saving;

	/**
	 * @return <code>true</code>, if the saving flag was set; the flag is
	 *         cleared
	 */
	public static boolean consumeSavingFlag() {
		boolean result;
		if(saving){
			saving = false;
			result = true; 
		}
		else
			result = false; 
		return result;
	}

	private boolean hasFilePath() {
		return filePath != null;
	}

	/**
	 * builds the file name for the given file index
	 * 
	 * @return current NMS path + file name
	 * @throws LocalizedException 
	 */
	public String buildFileName(int aFileID) throws IOException, LocalizedException {
		// The folder is read once from the app's "nms" text and cached in the static field until
		// `reset`.
		if (folder == null) {
			folder = AppHolder.getApp().loadText("nms");
		}

		Calendar now = Calendar.getInstance();
		now.setTime((new Date(System.currentTimeMillis())));
		// Numbers are not zero-padded. For day 5 of the third month at 14:07 with id 2, this gives
		// folder + "5_3_<year>_14_7+2.txt", while id 0 leaves out the "+id" part. The id tells
		// apart several files made in the same minute.
		String fileName = "" + now.get(Calendar.DAY_OF_MONTH) + "_"
		/* SDK: January is 0 not 1 */
		+ (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.YEAR) + "_"
				+ now.get(Calendar.HOUR_OF_DAY) + "_"
				+ now.get(Calendar.MINUTE);

		if (folder.endsWith("/"))
			if (aFileID > 0)
				fileName = folder + fileName + "+" + aFileID + ".txt";
			else
				fileName = folder + fileName + ".txt";
		else if (aFileID > 0)
			fileName = folder + "/" + fileName + "+" + aFileID + ".txt";
		else
			fileName = folder + "/" + fileName + ".txt";

		return fileName;
	}

	/**
	 * @return Filename without ending .txt
	 */
	public String getFileName() {
		// Cuts from after the last '/' to before the last four characters, so
		// "/nms/5_3_Y_14_7+2.txt" gives "5_3_Y_14_7+2". Without a '/', or with a path too short,
		// it returns "".
		if (filePath != null) {
			int startInd = filePath.lastIndexOf('/');
			int endInd = filePath.length() - 4; // remove .txt ending
			if (startInd != -1 && endInd > startInd)
				return filePath.substring(startInd + 1, endInd);
		}
		return "";
	}

	/**
	 * save/update the message.
	 */
	public void save() {
		DataOutputStream os=null;
		FileConnection fc = null; 
		try {
			saving=true;
			try {
				// A new message probes ids 0, 1, 2… for the first name not yet on disk, and fails
				// at 100 tries. The found connection stays open and is used for writing, while
				// each taken name's connection is closed before the next try.
				if (filePath == null) {
					// a new message gets the next free file name
					for (int i = 0;;) {
						fc = (FileConnection) ConnectionFactory.openConnection(
								buildFileName(i), Connector.READ_WRITE);
						if (!fc.exists()) {
							fc.create();
							// Only a newly created non-urgent file raises `nmsFull`.
							if(!isUrgent())
								nmsFull = true;
							// Recording the path makes every later save, including those from the
							// flag setters, rewrite this file instead of creating another.
							filePath = fc.getPath();
							break;
						}
						i++;
						if (i == 100)
							throw new IOException("max NMS Files reached");
						fc.close();
					}
				} else {
					fc = (FileConnection) ConnectionFactory.openConnection(
							filePath, Connector.READ_WRITE);
					// Deleting and recreating the file replaces its whole content, so a shorter
					// text leaves no old bytes behind.
					if (fc.exists())
						fc.delete();
					fc.create();
				}

				os = (DataOutputStream) fc.openDataOutputStream();
				writeTo(os);
			} finally {
				try {
					if (os != null)
						os.close();
				} finally {
					if (fc != null) {
						fc.close();
					}
				}
			}
		} catch (Exception e) {
			// Rethrows checked I/O and `LocalizedException` errors unchanged, even though `save`
			// declares none.
			throw sneakyThrow(e);
		}
	}

	/**
	 * deletes the message and it's file.
	 */
	public void delete() {
		FileConnection fc = null;
			// The saving signal is raised before the attempt, even if the file cannot be opened;
			// all errors here are swallowed.
			saving = true;
			try {
				fc = (FileConnection) ConnectionFactory.openConnection(
						filePath, Connector.READ_WRITE);
				if (fc.exists()) {
						fc.delete();
				}
				fc.close();
			} catch (Exception e) {
			} 

	}

	public static void deleteMatching(int flags) {
			// Deletes every message whose flags share at least one bit with the mask;
			// `loadMatching` returns null when no folder is configured, and then nothing happens.
			NmsMessage[] msgs = loadMatching(flags);
			if (msgs == null)
				return;
			for (int i = 0; i < msgs.length; i++) {
				msgs[i].delete();
				
			}
	}

	private boolean resolveName() {
		if (contacts != null && address != null) {
			// The stored address is trimmed as a side effect. The first matching contact in list
			// order wins, and with no contacts loaded or no match the name is cleared.
			address = address.trim();
			for (Enumeration e = contacts.elements(); e.hasMoreElements();) {
				Recipient recipient = (Recipient) e.nextElement();
				if (phoneNumbersMatch(address, recipient.address)) {
					name = recipient.name;
					return true;
				}
			}
		}
		name = null;
		return false;
	}

	/**
	 * Vergleicht 2 Telefonnummern, die einer von beiden (oder beide) mit
	 * Landeskennzahl/führender 0 gepsiechert sind.
	 * 
	 * @param aPhoneNumber1
	 * @param aPhoneNumber2
	 * @return true, wenn die Nummern ähnlich genug für den selben Empfänger
	 *         sind.
	 */
	private boolean phoneNumbersMatch(String aPhoneNumber1,
			String aPhoneNumber2) {

		boolean result = false;

		if (aPhoneNumber1 != null && aPhoneNumber2 != null) {

			// bereinige Nummer 1
			String num1 = aPhoneNumber1.trim();
			if (num1.startsWith("+"))
				num1 = num1.substring(1);

			// bereinige Nummer 2
			String num2 = aPhoneNumber2.trim();
			if (num2.startsWith("+"))
				num2 = num2.substring(1);

			// Nummern vergleichen
			int len1 = num1.length();
			int len2 = num2.length();
			// Exact comparison is used when the lengths are equal, or when they are not both above
			// 6 or both below 6; for example, lengths 6 and 8 compare exactly. Otherwise the
			// shorter number loses one leading '0' and must occur inside the longer one:
			// "+4412345678" becomes "4412345678", which contains "12345678" from "012345678", so
			// they match.
			if (len1 == len2 || !((len1 > 6 && len2 > 6)
					|| (len1 < 6 && len2 < 6))) {
				result = num1.equalsIgnoreCase(num2);
			} else {
				if (len1 > len2) {
					if (num2.startsWith("0"))
						num2 = num2.substring(1);
					result = (num1.indexOf(num2) != -1);
				} else {
					if (num1.startsWith("0"))
						num1 = num1.substring(1);
					result = (num2.indexOf(num1) != -1);
				}
			}
		}
		return result;
	}

	public static NmsMessage[] loadAll() {
		// Uses one fixed mask, so only messages whose flags share a bit with it are returned.
		int flags = 36863;
		return loadMatching(flags);
	}

	/**
	 * reads all messages, which match to aFlags
	 * 
	 * @return an array of NmsMessage's containing all messages
	 * @param aFlags
	 */
	public static NmsMessage[] loadMatching(int aFlags) {
		DataInputStream is = null;
		FileConnection fc = null;
		try {
			if (folder == null) {
				if ((folder = AppHolder.getApp().loadText("nms")) == null)
					return null;
			}

			Vector msgs = new Vector();
			// Contacts are loaded first so that messages without a name can be resolved below.
			getContacts();
			try {
				// list all files in the NMS folder
				fc = (FileConnection) ConnectionFactory.openConnection(folder,
						Connector.READ_WRITE);
				Enumeration nms = fc.list();
				// The list holds names relative to the folder, so the folder URL is kept to build
				// each full path.
				String dir = fc.getURL();
				fc.close();
				String filePath;

				NmsMessage nmsMessage;
				while (nms.hasMoreElements()) {
					filePath = dir + nms.nextElement().toString();
					fc = (FileConnection) ConnectionFactory.openConnection(filePath,
							Connector.READ_WRITE);
					is = (DataInputStream) fc.openDataInputStream();
					// The whole file is read at once; its size is narrowed to int.
					nmsMessage = readFrom(is, (int) fc.fileSize());
					is.close();
					fc.close();
					if ((nmsMessage.flags & aFlags) != 0) {
						msgs.addElement(nmsMessage);
						// The path must be set before `save`, or the save would create a new file
						// instead of rewriting this one. A newly resolved name is written back to
						// disk, which also raises the saving signal.
						nmsMessage.filePath = filePath;
						if (nmsMessage.name == null && nmsMessage.resolveName()) {
							nmsMessage.save();
						}
					}
				}

				NmsMessage[] result = new NmsMessage[msgs.size()];
				// sort highPrio to top
				Enumeration enumeration = msgs.elements();
				// Urgent messages fill the array from the front in the order found, and the others
				// fill it from the back, so their order is reversed. For example, A (normal), B
				// (urgent), C (normal) gives [B, C, A].
				for (int front = 0, back = result.length - 1; enumeration
						.hasMoreElements();) {
					NmsMessage message = ((NmsMessage) enumeration.nextElement());
					if (message.isUrgent())
						result[front++] = message;
					else
						result[back--] = message;
				}

				return result;
			} finally {
				try {
					if (is != null)
						is.close();
				} finally {
					if (fc != null) {
						fc.close();
					}
				}
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** list with all contacts or null, if not loaded yet */
	private static Vector contacts;

	/**
	 * if @contacts are loaded and this flag is set, the loading is canceled
	 */
	private static boolean stopContactLoad;

	/**
	 * Set by `setUsePim`. While false, `loadContacts` loads nothing and returns whatever list is
	 * already held, which may be null.
	 */
	private static boolean contactsEnabled;
	/** stop loading contacts ; if already laded, this has no affect*/
	public static void stopContactLoad() {
		stopContactLoad = true;
	}

	/**
	 * @return true only if already contacts are loaded and this can be returned
	 *         quickly good for the editor and MenuUpdate
	 */
	public static boolean isContactsLoaded() {
		return contacts != null;
	}
	public static Vector getContacts(){
		return loadContacts(false);
	}
	/**
	 * Lädt die Kontakte (aus der PIM-Area), falls Kontakte aktiviert sind
	 * @param aReload  - true = alle Daten neu laden
	 * @return eine Liste der Kontakte
	 */
	public static Vector loadContacts(boolean aReload) {
		// A ticker is shown only on a non-`Canvas` current screen, and the `finally` block removes
		// it.
		ScreenItem display = 
			DeviceInfo.isVendor(5)?
			null:
			GuiMaster.getDisplay().getCurrent();
		
		byte[] key = KeyCipher.getKey();
		long now = System.currentTimeMillis();
		try {
			if(aReload)
				contacts = null;

				// Without a reload, the cached file is tried first; a null result from it falls
				// through to reading the PIM.
				if(contactsEnabled && contacts == null) {
					stopContactLoad = false;
					if (display != null && !(display instanceof Canvas))
						display.setTicker(new Label("Lade Kontakte"));
					if(!aReload)
						// try the cached list first
						contacts = loadAddressList(key); 
					if (contacts == null) {
						ContactList pim = 
							(ContactList) ContactSource.getInstance().openList(1, 1);
						Enumeration items = pim.items();
						Vector cts = new Vector();
						ContactItem item;

						int phoneAttrs[] = {
								-1, -1, -1};
						if (pim.isSupportedField(106)) {
							phoneAttrs[0] = 106;
						} 
						if (pim.isSupportedField(107)) {
							phoneAttrs[1] = 107;
						} 
						if (pim.isSupportedField(105)) {
							phoneAttrs[2] = 105;
						} 
						boolean nickName = pim.isSupportedField(115);
						boolean email = pim.isSupportedField(118);

						// Contacts are read only when at least one of the three phone field codes
						// is supported.
						if (phoneAttrs[0] != -1 || phoneAttrs[1] != -1
								|| phoneAttrs[2] != -1) {
							while (items.hasMoreElements() && !stopContactLoad) {
								item = (ContactItem) items.nextElement();

								String phoneNumber = extractContactAddress(
										item, phoneAttrs);

								String name = null;
								if (nickName && item.countValues(115)>0) 
									name = item.getString(115, 0);
								String mail = null; 
								if (email && item.countValues(118)>0) 
									mail = item.getString(118, 0); 
									
								// A contact needs a number and either the nickname field or the
								// mail field, which then serves as the name. `mode` holds the
								// contact's index in the new list.
								if (phoneNumber != null) {
									if (name != null) {
										Recipient recipient = new Recipient(
												phoneNumber, name);
										recipient.mode = cts.size();
										cts.addElement(recipient);
									} else if(mail != null) {
										Recipient recipient = new Recipient(
												phoneNumber, mail);
										recipient.mode = cts.size();
										cts.addElement(recipient);
									}
								}
							}
						}
						contacts = cts;
						
						// cache the list only if reading the contacts was slow
						if (System.currentTimeMillis()- now > 3000)
							saveAddressList(contacts, key);
					}// if load Contacts from File
				}//if Contacts not loaded

		} finally {
			if (display != null)
				display.setTicker(null);
		}
		return contacts; 
	}
	private static void saveAddressList(Vector aContacts, byte[] aKey) {
		PrintStream out = null;
		FileConnection fc = null;
		try {
			// Overwrites the cache file with one encoded line per recipient. Errors are logged,
			// never thrown, and `checkError` turns the print stream's silent failure into a logged
			// error.
			fc = (FileConnection) ConnectionFactory.openConnection(
					folder + "list.txt", Connector.READ_WRITE);
			if (fc.exists()) 
				fc.delete();
			fc.create();
			out = new PrintStream(fc.openOutputStream());

			for (int i = 0; i < aContacts.size(); i++) {
				out.println(((Recipient) aContacts.elementAt(i)).encode(aKey));
				if (out.checkError())
					throw new IOException("NMS writing error!");
			}
		} catch (Exception e) {
			AppLog.logErrorWithCause("saveFileAdrList Error!", e);

		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e2) {
				}

			if (fc != null)
				try {
					fc.close();
				} catch (Exception e2) {
				}
		}
	}

	private static Vector loadAddressList(byte[] aKey) {
		InputStream in = null;
		Vector fileList = new Vector();
		FileConnection fc = null;
		try {
			fc = (FileConnection) ConnectionFactory.openConnection(
					folder + "list.txt", Connector.READ);
			if (fc.exists()) {
				in = fc.openInputStream();
				LineReader lineReader = new LineReader(in);
				String lineString;
				while ((lineString = lineReader.readLine()) != null) {
					// A line that decodes without a name makes the whole cache unusable, so null
					// is returned and the caller reads the PIM instead.
					if(new Recipient(lineString, aKey).name==null)
						return null;
					fileList.addElement(new Recipient(lineString, aKey));
				}
			} else
				return null;
		} catch (Exception e) {
			AppLog.logErrorWithCause("loadFileAdrList Error!", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}

			if (fc != null)
				try {
					fc.close();
				} catch (Exception e) {
				}
		}
		// An empty file gives null. After an exception, the lines read so far are still returned
		// if there are any.
		return fileList.size() > 0 ? fileList : null;
	}

	private static String extractContactAddress(ContactItem aContact,
			int[] phoneTypes) {
		String result = null;
		if (aContact != null && phoneTypes != null) {
			// Fields are tried in the order phoneTypes[2], then [1], then [0]; the first two use
			// only their first value, and the first non-empty value is returned.
			if (phoneTypes[2] == 105) {
				if (aContact.countValues(phoneTypes[2]) > 0) {
					result = aContact.getString(105, 0);
					if(result != null && result.length()>0)
						return result;
				}
			}

			if (phoneTypes[1] == 107) {
				if (aContact.countValues(phoneTypes[1]) > 0) {
					result = aContact.getString(107, 0);
					if(result != null && result.length()>0)
						return result;
				}
			}
			if (phoneTypes[0] == 106) {
				if (aContact.countValues(phoneTypes[0]) > 0) {
					String[] tels = aContact.getStrings(106, 0);
					StringBuffer buffer = new StringBuffer();
					// Joins all trimmed values of this field without a separator, so " 123 " and
					// "456" give "123456".
					for (int i=0; i < tels.length;i++) {
						if(tels[i]!=null) buffer.append(tels[i].trim());
					}
					if(buffer.length() > 0)
						return buffer.toString();
				}
			}
		}
		return null;
	}

	/**
	 * @param nms
	 *            serialized nms message
	 * @param address
	 *            address used if the message contains none.
	 * @return the parsed message.
	 * @throws Exception
	 */
	public static NmsMessage parse(String nms, String address) throws Exception {
		// Checks the flags first: a leading "t" without '=' raises "NMS type error", and a value
		// that is not a short raises a `NumberFormatException`, before anything is built.
		if (nms.startsWith("t")) {
			String flags = extractValue(nms);
			if(flags!=null)
				Short.parseShort(flags);
			else
				throw new Exception("NMS type error");
					
		}
		NmsMessage result = new NmsMessage(nms);

		// The given address is used only when the text has no "adr" field; `readFrom` passes null
		// here.
		if (result.address == null)
			result.address = address;

		return result;
	}

	private void writeTo(DataOutputStream os) throws IOException {
		// Writes the long multi-line form from `toString`, encoded as UTF-8 to match `readFrom`.
		byte[] contentBytes = toString().getBytes("UTF-8");
		os.write(contentBytes);
	}

	private static String extractValue(String fieldString) {
		String result = null;
		// The value runs from the first '=' to the first ';' or to the end, so "msg=a=b" gives
		// "a=b", and a field without '=' gives null.
		int start = fieldString.indexOf(valueSeparator);
		int end = fieldString.indexOf(fieldSeparator);

		if (start != -1) {
			if (end != -1)
				result = fieldString.substring(start + 1, end);
			else
				result = fieldString.substring(start + 1);
		}

		return result;
	}

	private static NmsMessage readFrom(DataInputStream is,int aLength) throws Exception {
		byte[] bytes = new byte[aLength];
		// Blocks until all `aLength` bytes are read, or throws if the stream ends first.
		is.readFully(bytes);
		return parse(new String(bytes, "UTF-8"),null);
	}
	
	public static void setUsePim(boolean setContactsEnabled) {
		contactsEnabled = setContactsEnabled;
	}

	public static boolean isContactsEnabled() {
		return contactsEnabled;
	}

	// rethrows the given exception unchanged, also a checked one
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets any `Throwable` leave unchanged without being declared; the
		// `RuntimeException` return type lets callers write `throw sneakyThrow(e)`.
		throw (T) thrown;
	}
}
