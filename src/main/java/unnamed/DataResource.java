/*
 * Resource view: validity, completeness, and a primary and a secondary named data entry.
 */
package unnamed;

public interface DataResource {

	public abstract boolean isValid();

	public abstract NamedData getPrimary();

	public abstract boolean isComplete();

	public abstract NamedData getSecondary();

}
