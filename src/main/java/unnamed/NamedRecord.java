/*
 * Holds a record's name, data bytes and optional tag. The data array is stored and returned as
 * given rather than copied, so changes made by either side are shared.
 */
package unnamed;

public class NamedRecord implements NamedData {
    private String name = null;
    private byte[] data = null;
    private String tag = null;

    public NamedRecord(String name, byte[] data) {
        this(name, data, null);
    }

    public NamedRecord(String name, byte[] data, String tag) {
        this.data = data;
        this.name = name;
        this.tag = tag;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

}
