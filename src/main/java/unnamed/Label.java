/*
 * Keeps label text that can never be null, neither at construction nor through setText.
 * selectedIndex starts at -1 and count at 0.
 */
package unnamed;

public class Label
{
	String text;
	int selectedIndex;
	int count;

	public Label(final String label)
	{
		selectedIndex = -1;
		count = 0;

		if (label == null)
		{
			throw new NullPointerException();
		}

		text = label;
	}

	@Override
	public String toString() {
		return text;
	}

	public void setText(final String text) {
		if(text == null) {
			throw new NullPointerException();
		}
		this.text = text;
	}
}
