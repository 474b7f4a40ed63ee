package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** A version of PropertyTable that returns the keys always in insertion order
 * (no sorting option). This is not a hashtable itself
 * but includes one.
 */
public class OrderedPropertyTable extends PropertyTable {

    /** the hashtable */
    PropertyTable map = new PropertyTable();
    /**
     * This holds the keys in first-insertion order; keys() enumerates it.
     */
    Vector keyOrder = new Vector();

    /**
     * keyOrder is cleared as well, so keys() only lists keys put after the clear.
     */
    public void clear() {
        map.clear();
        keyOrder.removeAllElements();
    }

    public Object get(Object argKey) {
        return map.get(argKey);
    }

    public Object put(Object argKey, Object argValue) {
        // only add keys that were NOT there before

        if (map.get(argKey) == null) {
            Object res = map.put(argKey, argValue);
            keyOrder.addElement(argKey);
            return res;
        } else {
            return map.put(argKey, argValue);
        }
    }

    public Enumeration keys() {
        return keyOrder.elements();
    }
}//class OrderedHashtable
