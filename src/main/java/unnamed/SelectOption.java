package unnamed;

/**
 * One option of a SelectField, read from an &lt;option&gt; element: its id (the value reported
 * when chosen), its text, and whether choosing it is not allowed. index is its position in the
 * field, set when the option is added.
 */
public class SelectOption {
	public String id;
	public String text;
	public boolean notAllowed;
	/**
	 * The constructor leaves index at 0; it gets its value only when the field adds the option.
	 */
	public int index;

	public SelectOption(String id, String text, boolean notAllowed) {
		this.id = id;
		this.text = text;
		this.notAllowed = notAllowed;
	}
}
