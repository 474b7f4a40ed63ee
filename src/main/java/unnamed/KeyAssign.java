/*
 * Maps keys to tasks: a property table holds key codes against task ids, loaded from
 * properties.ini under the app's config directory and then filled with defaults for missing keys.
 * mapIndex looks up a pressed key, stores the found task and hands this object to TaskExecutor,
 * whose later run processes it. Changes made through assignKey or removeKey are written back by a
 * KeyAssignReloadTask. init must run before any other use, since it sets the statics host and
 * instance, which reset clears.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Belegung von Zifferntasten und Sondertasten mit Befehlen
 */
public class KeyAssign implements Callback, IntMapper, Runnable {

	static KeyAssign instance;
	static App host;
	PropertyTable keyMap = new PropertyTable();

	public static String getName() {
		return "KeyAssign";
	}

	/**
	 * Creates the instance, adds "Befehle/Tasten" to the settings and registers it, so the map
	 * finds it for its keys.
	 */
	public static void init(App app) throws LocalizedException {
		host = app;
		try {
			instance = new KeyAssign();
		} catch(java.io.IOException e) {
			throw new LocalizedException("KeyAssign "+e.getMessage());
		}
		app.getSecondaryStore().register("Befehle/Tasten", null, instance, new Integer(1));
		AppHolder.registerComponent(instance);
	}

	public static void reset(App app) {
		host = null;
		instance = null;
	}

	private KeyAssign() throws java.io.IOException, LocalizedException {
		load();
	}

	/**
	 * Last task picked by mapIndex; run reads it under the same lock.
	 */
	Processable action;

	public void run() {
		try {
			Processable action;
			synchronized(this) {
				action = this.action;
			}
			action.process(null);
		} catch(Exception e) {
			AppLog.logError("KeyAssign.run() "+e);
		}
	}

	/**
	 * Returns 1 when the key has a task and its run was scheduled, and 0 otherwise, including
	 * unparsable ids or any exception.
	 */
	public int mapIndex(int index) {
		try {
			String keyString = (String) keyMap.get(String.valueOf(index));
			if(keyString != null) {
				int processorId = Integer.parseInt(keyString);
				Processable action = host.findTask(processorId);
				if(action != null) {
					synchronized(this) {
						this.action = action;
						TaskExecutor.execute(this);
					}
					return 1;
				}
			}
		} catch(Exception e) {
			AppLog.logErrorWithCause("processKey",e);
		}
		return 0;
	}

	/**
	 * Reverse lookup that scans all entries and returns the first key string holding the task's
	 * id, or null.
	 */
	public String findKey(Processable p) {
		String action = String.valueOf(p.getId());
		String ret = null;
		for(Enumeration k = keyMap.keys();k.hasMoreElements();) {
			Object key = k.nextElement();
			Object value = keyMap.get(key);
			if(value != null && value.equals(action)) {
				ret = (String) key;
				break;
			}
		}
		return ret;
	}

	/**
	 * Removes the task's old keys first, so the task ends up with only this key; a key already
	 * used by another task is overwritten.
	 */
	public void assignKey(int key,Processable p) {
		removeKey(p, false);
		keyMap.put(String.valueOf(key), String.valueOf(p.getId()));
		saveKeys();
	}

	/**
	 * Removes every key bound to the task; assignKey passes false so that it saves only once,
	 * after its own put.
	 */
	public void removeKey(Processable p,boolean store) {
		String action = String.valueOf(p.getId());
		for(Enumeration k = keyMap.keys();k.hasMoreElements();) {
			Object key = k.nextElement();
			Object value = keyMap.get(key);
			if(value != null && value.equals(action)) {
				keyMap.remove(key);
			}
		}
		if(store)
			saveKeys();
	}

	static String getConfigDir() throws java.io.IOException, LocalizedException {
		return StringUtil.normalizePath(host.loadText("app"))+getName();

	}

	private void saveKeys() {
		new KeyAssignReloadTask(this,"Befehle/Tasten").start();
	}

	/**
	 * Fills only keys that are not yet set, so loaded assignments win over defaults.
	 */
	private void putDefault(int key,int action) {
		if(keyMap.get(String.valueOf(key)) == null)
			keyMap.put(String.valueOf(key), String.valueOf(action));
	}

	// Tasten 1, 2 und 5
	private void setDefaults() {
		putDefault(49,10);
		putDefault(50,2);
		putDefault(53,1);
	}

	/**
	 * Defaults are applied after loading in both branches, so a file that lacks a default key
	 * still gets it.
	 */
	private void load() throws java.io.IOException, LocalizedException {
		String dir = getConfigDir()+"/properties.ini";
		if(AppStorage.directoryExists(dir)) {
			new LoadKeysTask(this,dir,1).execute2();
			setDefaults();
		} else
			setDefaults();
	}

	public void onAction(Object action) {
		if(!(action instanceof Integer))
			return;
		switch(((Integer)action).intValue()) {
		case 1:
			try {
				new KeyAssignMenu().g();
			} catch(Exception e) {
				AppLog.logErrorWithCause("",e);
				e.printStackTrace();
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Negative codes get names for menu and direction keys, 42, 35 and 48 to 57 their printed
	 * symbols, 0 means no key, and any other code prints as Taste plus the code, e.g. 60 gives
	 * Taste60.
	 */
	static String keyName(int key) {
		switch(key) {
		case -6:
			return "Men\u00fc1";
		case -7:
			return "Men\u00fc2";
		case -4:
			return "Rechts";
		case -3:
			return "Links";
		case -2:
			return "Runter";
		case -1:
			return "Rauf";
		case -5:
			return "Auswahl";
		case 42:
			return "*";
		case 35:
			return "#";
		case 48:
			return "0";
		case 49:
			return "1";
		case 50:
			return "2";
		case 51:
			return "3";
		case 52:
			return "4";
		case 53:
			return "5";
		case 54:
			return "6";
		case 55:
			return "7";
		case 56:
			return "8";
		case 57:
			return "9";
		case 0:
			return "Keine Taste";
		default:
			return "Taste" +key;
		}
	}

	public String toString() {
		return getName();
	}

	/**
	 * Compares name strings, so any object whose toString is KeyAssign counts as equal.
	 */
	public boolean equals(Object o) {
		return o != null?this.toString().equals(o.toString()):false;
	}

}
