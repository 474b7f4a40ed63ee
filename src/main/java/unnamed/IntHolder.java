package unnamed;

/**
 * Mutable holder for a single int.
 */
public class IntHolder {
    public int value;
}
