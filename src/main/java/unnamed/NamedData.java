/*
 * A named byte payload, as returned for DataResource entries.
 */
package unnamed;

public interface NamedData {

	public abstract String getName();

	public abstract byte[] getData();

}
