/*
 * Common view of form items: an id plus their current value.
 */
package unnamed;

public interface FormField {
	public String getFieldId();
	public String getValue();
}
