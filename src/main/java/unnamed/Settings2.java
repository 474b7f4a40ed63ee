package unnamed;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The settings: one registry of keys with their defaults and definitions, whose values persist in
 * the app's private preferences, so they are there before the app folder is chosen. A value set
 * to null or "" is removed and the default counts again.
 */
public class Settings2 {
	private static Settings2 instance;

	/** Listener of settings that need no reaction of their own: it logs the new value. */
	public static final TextListener defaultListener = new TextListener() {
		public void onMessage(String key) {
			Log.i("WHIN", "setting \"" + key + "\" = " + getInstance().get(key));
		}
	};

	private final SharedPreferences store;
	private final Hashtable defaults = new Hashtable();
	private final Hashtable definitions = new Hashtable();
	private final Vector keys = new Vector();

	Settings2() {
		store = ActivityThread.currentApplication().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	public static synchronized Settings2 getInstance() {
		if (instance == null) {
			instance = new Settings2();
		}
		return instance;
	}

	/**
	 * Makes the key known with its default (null for none) and definition; a stored value stays.
	 */
	public synchronized void register(String key, String defaultValue, SettingDefinition definition) {
		// Registering again keeps the key's first place in the order getKeys reports, but replaces
		// its default and definition.
		if (!keys.contains(key)) {
			keys.addElement(key);
		}
		if (defaultValue != null) {
			defaults.put(key, defaultValue);
		} else {
			defaults.remove(key);
		}
		// A null definition becomes the hidden one, so a registered key always has a definition,
		// which getKeys relies on.
		definitions.put(key, definition != null ? definition : SettingDefinition.hidden);
	}

	/**
	 * The stored value, else the default, else null.
	 */
	public synchronized String get(String key) {
		String value = store.getString(key, null);
		// set never stores an empty value, so an empty text lets the default show through.
		return value != null ? value : (String) defaults.get(key);
	}

	public void set(String key, String value) {
		set(key, value, true);
	}

	/**
	 * Stores the value; when it changed and notify is set, the key's listener hears of it.
	 */
	public void set(String key, String value, boolean notify) {
		String old;
		synchronized (this) {
			// old is read inside the lock, so it matches the state this edit replaces.
			old = get(key);
			SharedPreferences.Editor editor = store.edit();
			if (value == null || value.length() == 0) {
				editor.remove(key);
			} else {
				editor.putString(key, value);
			}
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so the get below already sees the new value.
			editor.apply();
		}
		String now = get(key);
		SettingDefinition definition = getSettingItem(key);
		// The listener runs outside the lock, so it may call get or set. It is not told when the
		// effective value stays the same, e.g. storing "5" over a default of "5".
		if (notify && definition != null && definition.listener != null
				&& (now == null ? old != null : !now.equals(old))) {
			definition.listener.onMessage(key);
		}
	}

	public boolean contains(String key) {
		return get(key) != null;
	}

	public int getInt(String key) {
		// No value throws NullPointerException, and non-numbers throw NumberFormatException;
		// blanks around the number are allowed.
		return Integer.parseInt(get(key).trim());
	}

	public boolean getBoolean(String key) {
		// Only the exact text "true" counts; "TRUE" or a missing value give false.
		return "true".equals(get(key));
	}

	/**
	 * The colour (0xAARRGGBB) of a colour setting, stored as index or as colour name.
	 */
	public int getColor(String key) {
		// The index colorOptions gives for the stored text picks the colour, as both arrays share
		// one order.
		return SettingDefinition.colorValues[SettingDefinition.colorOptions.indexOf(get(key))];
	}

	public synchronized SettingDefinition getSettingItem(String key) {
		return (SettingDefinition) definitions.get(key);
	}

	/**
	 * The registered keys of the groups in the mask, in the order they were registered.
	 */
	public synchronized Enumeration getKeys(int groupMask) {
		Vector result = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			SettingDefinition definition = getSettingItem((String) keys.elementAt(i));
			// A setting belongs when any of its group bits is in the mask: group 6 matches mask 2
			// or mask 4.
			if ((definition.group & groupMask) != 0) {
				result.addElement(keys.elementAt(i));
			}
		}
		// A snapshot: keys registered after this call are not enumerated.
		return result.elements();
	}
}
