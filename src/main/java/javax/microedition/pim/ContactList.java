package javax.microedition.pim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ContactItem;

/**
 * The contacts of the Android contacts provider as ContactItems with the JSR-75 fields 105
 * formatted name, 106 name parts, 107 nickname, 115 phone and 118 web address.
 */
public class ContactList {
	/**
	 * The JSR-75 field ids that items() fills; isSupportedField answers from this list alone.
	 */
	private static final int[] FIELDS = {105, 106, 107, 115, 118};
	private final ContentResolver resolver;

	public ContactList(ContentResolver resolver) {
		this.resolver = resolver;
	}

	public boolean isSupportedField(int field) {
		for (int f : FIELDS) {
			if (f == field) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads all contacts now; an empty enumeration when the provider gives nothing.
	 */
	public Enumeration items() {
		Hashtable byId = new Hashtable();
		Vector items = new Vector();
		// The rows come sorted by contact id, and byId also collects the rows of one contact that
		// arrive apart. items keeps the order in which each contact first appears.
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1,
				Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6}, null, null, Data.CONTACT_ID);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					Long id = c.getLong(0);
					ContactItem item = (ContactItem) byId.get(id);
					if (item == null) {
						item = new ContactItem();
						byId.put(id, item);
						items.addElement(item);
					}
					String type = c.getString(1);
					if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
						// data1 display name, data2 given, data3 family, data4 prefix, data5 middle, data6 suffix
						item.addValue(105, c.getString(2));
						// Each column index is one above its data number (index 2 is data1), so
						// this gives family, given, middle, prefix, suffix. That is the order
						// ContactItem reads. Null parts stay in the array.
						item.addValue(106, new String[] {c.getString(4), c.getString(3), c.getString(6), c.getString(5), c.getString(7)});
					} else if (Nickname.CONTENT_ITEM_TYPE.equals(type)) {
						item.addValue(107, c.getString(2));
					} else if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
						item.addValue(115, c.getString(2));
					} else if (Website.CONTENT_ITEM_TYPE.equals(type)) {
						item.addValue(118, c.getString(2));
					}
				}
			} finally {
				// Closed even when reading a row throws.
				c.close();
			}
		}
		return items.elements();
	}
}
