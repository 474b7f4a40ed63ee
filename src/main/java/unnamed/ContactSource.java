package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.ContactList;

/**
 * The phone's contacts (JSR-75 PIM), read through the Android contacts provider.
 */
public class ContactSource {
	private static ContactSource instance;

	public static ContactSource getInstance() {
		if (instance == null) {
			instance = new ContactSource();
		}
		return instance;
	}

	/**
	 * listType 1 is the contact list, mode 1 read only; the list is always read only.
	 */
	public ContactList openList(int listType, int mode) {
		// Both arguments are ignored. Each call gives a new list, which queries the provider when
		// items() is called.
		return new ContactList(MIDlet.a().getContentResolver());
	}
}
