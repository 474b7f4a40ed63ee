package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * a hash table which can be fed with lines from a property file, and
 * writing its contents. "foo.bar=wumm" format
 *
 */
public class PropertyTable extends Hashtable {

    public PropertyTable(int capacity) {
        super(capacity);
    }

    public PropertyTable() {
        super();
    }

    /** Get an expected property, or throw a RuntimeException if missing
     */
    public String getRequired(String propertyName) {
        Object o = get(propertyName);
        if (o == null) {
            // Missing keys raise an unchecked exception; only the key name is reported.
            throw new RuntimeException("Eigenschaft \"" + propertyName + "\" Nicht gefunden!");
        }
        return o.toString();
    }

    /** Same, but not too sure if an entry exists, return empty string instead   
     */
    public String getOrEmpty(String propertyName) {
        Object o = get(propertyName);
        if (o == null) {
            return "";
        }
        return o.toString();
    }

    /** Get an expected int property, or throw a RuntimeException if missing
     * or not an int
     */
    public int getInt(String propertyName) {
        String vs = getRequired(propertyName);

        try {
            return Integer.parseInt(vs);
        } catch (Exception ie) {
            // The parse cause is dropped; only the key name is reported.
            throw new RuntimeException("Eigenschaft \"" + propertyName + "\" ist keine ganze Zahl!");
        }
    }

    /** Get an expected property, or 0 entry does not exist, or value not int
     */
    public int getIntOrZero(String propertyName) {
        int res = 0;
        String vs = getOrEmpty(propertyName);
        // A value that is not an int also gives 0, with no error.
        if (vs == null || vs.length() == 0) {
            return res;
        }
        try {
            res = Integer.parseInt(vs);
        } catch (Exception ie) {
        }
        return res;
    }

    /** Set a "Line" to a string in format name=value, where name
     * is trimmed
     */
    public void setFromLine(String argLine) {
        String[] parts = StringUtil.split(argLine, '=');
        // A value that itself holds "=" is rejected, assuming split returns every piece.
        if (parts.length != 2) {
            throw new IllegalArgumentException("MyHashtable.setValueString(\"" + argLine + "\") missing \"=\"?");
        }
        // Only the key is trimmed; spaces in the value are kept.
        put(parts[0].trim(), parts[1]);
    }

    /** store the PropertyTable in simple "prop.name=arbitrary-value-string" format, unsorted
     * @param os like System.out
     */
    public void store(PrintStream os) {
        try {
            Enumeration en = keys();
            while (en.hasMoreElements()) {
                Object key = en.nextElement();
                os.println(key + "=" + get(key));
                // PrintStream does not throw on errors, so checkError is polled after each line.
                if (os.checkError()) {
                    throw new IOException("Hash writing error!");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** write properties as "key=value\r\n" lines to a stream
     */
    public void storeToWriter(OutputStreamWriter osw) throws IOException {
        Enumeration en = keys();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            String line = "" + key + '=' + get(key);
            // No escaping is done, so a value containing a line break cannot be read back as one
            // entry.
            osw.write(line, 0, line.length());
            osw.write("\r\n", 0, 2);
        }
    }

    /** read in key=value pairs from the stream.
     */
    public void load(InputStream is) {
        try {
            LineReader lr = new LineReader(is);
            String[] nameValue = lr.readNameValue();
            while (nameValue != null) {
                // A later duplicate key overwrites the earlier one.
                put(nameValue[0], nameValue[1]);
                nameValue = lr.readNameValue();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** rethrows any throwable without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}//class PropertyTable
