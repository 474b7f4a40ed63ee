/*
 * A NamedRecord linked to its neighbours within one loaded record block.
 */
package unnamed;

public class RecordNode extends NamedRecord {
    RecordNode next = null;
    RecordNode previous = null;

    public RecordNode(String name, byte[] data) {
        super(name, data);
    }
}
