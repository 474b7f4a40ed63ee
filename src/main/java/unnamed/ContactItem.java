package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One contact: the values of each field (JSR-75 ids: 105 formatted name, 106 name parts, 107
 * nickname, 115 phone, 118 web address).
 */
public class ContactItem {
	private final Hashtable fields = new Hashtable();

	/** Null values are left out. */
	public void addValue(int field, Object value) {
		if (value != null) {
			// Values of a field are kept in the order they were added.
			Vector values = (Vector) fields.get(field);
			if (values == null) {
				values = new Vector();
				fields.put(field, values);
			}
			values.addElement(value);
		}
	}

	public int countValues(int field) {
		Vector values = (Vector) fields.get(field);
		return values == null ? 0 : values.size();
	}

	public String getString(int field, int index) {
		// A field with no values throws NullPointerException, so check countValues first. Field
		// 106 holds String[], so reading it here throws ClassCastException.
		return (String) ((Vector) fields.get(field)).elementAt(index);
	}

	/** The name parts of field 106: family, given, other, prefix, suffix. */
	public String[] getStrings(int field, int index) {
		return (String[]) ((Vector) fields.get(field)).elementAt(index);
	}
}
