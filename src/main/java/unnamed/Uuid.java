/*
 * Values such as -1 or 0x100000000 throw IllegalArgumentException. The value is not stored:
 * toString returns null, equals returns false for every argument, even the same instance, and
 * hashCode is always 0.
 */
package unnamed;

// Stub: only checks that the value fits into 32 bits.
public class Uuid {
    public Uuid(long value) {
        if (value < 0 || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("uuidValue is not in the range [0, 2^32 -1]");
        } else {

        }
    }
    @Override
    public String toString(){
        return null;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Uuid)) {
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {

        return 0;
    }
}
