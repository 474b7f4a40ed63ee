/*
 * Holds a text that getText returns whatever layout and flag are passed.
 */
package unnamed;

public class TextHolder {
	String text;
	
	public TextHolder(String text) {
		super();
		this.text = text;
	}
	
	public String getText(int layout,boolean showAll){
		return text;
	}
}
