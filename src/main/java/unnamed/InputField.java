/*
 * Text input tied to an id whose getValue checks the entry against expectedValue. "*" requires a
 * non-empty entry, any other non-empty value requires an exact match, and null or empty accepts
 * anything. On failure it throws a checked Exception naming shortTitle, without declaring it.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class InputField extends TextField implements FormField {
	public String id;
	private String title;
	private String shortTitle;
	public String expectedValue;
	
	public InputField( String id, String title, String text, String expectedValue, String shortTitle){
		// Input is limited to 256 characters.
		super(title, text, 256, 1 );
		this.id = id;
		this.title = title;
		this.shortTitle = shortTitle;
		this.expectedValue = expectedValue;		
	}
	
	public String getFieldId(){
		return id;
	}
	
	public String getValue() {
		String value = t_();
		if (expectedValue!=null && expectedValue.length()>0){
			if (expectedValue.equals("*")){
				if (value.length()==0){
					throw sneakyThrow(new Exception("Bitte gib für \"" + shortTitle + "\" einen Wert ein!"));
				}
			} else if (!expectedValue.equals( value)){
				throw sneakyThrow(new Exception("Der eingegebene Wert " + "\""+value+ "\"" + " für " + "\""+ shortTitle + "\" stimmt nicht mit dem erwarteten Wert " + "\""+expectedValue+"\" überein!"));
			}
		}
		return value;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
