/*
 * Choice list that records where each option was added and builds its value from the selected,
 * allowed options, joining their ids with "@".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

public class SelectField extends ChoiceGroup implements FormField {

	private Vector options = new Vector(); // <SelectOption/>
	public String id;
	private String title;
	private String shortTitle;
		
	public SelectField( String id, String title, int type, String shortTitle){
		super( title, type);
		this.id = id;		
		this.title = title;
		this.shortTitle = shortTitle;
	}
	
	public int addOption( SelectOption option){
		// The value returned when the option's text is added is kept as its index, and getValue
		// checks selection by it.
		option.index = a( option.text, null);
		options.addElement( option);
		return option.index;
	}
	
	public String getFieldId(){
		return id;
	}
	
	public String getValue(){
		String s = null;
		SelectOption option;
		int length = options.size();
		for (int i=0; i<length; i++){
			option = (SelectOption)options.elementAt(i);
			// Options a (selected), b (selected but not allowed) and c (selected) give "a@c".
			s = (!option.notAllowed && b(option.index)) ? ((s==null)?option.id : (s+"@"+option.id)) : s;
		}
		if (s==null){
			StringUtil.format("0168 Bitte w\u00e4hle f\u00fcr \"@\" einen Wert aus!", new String[]{ shortTitle});
		}
		// Returns null when no allowed option is selected.
		return s;
	}
}
