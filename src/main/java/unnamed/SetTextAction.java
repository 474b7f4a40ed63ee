/*
 * Dialog action that puts the resolved value into the dialog's input field named target; a missing
 * target or one that is not an InputField is skipped, and dialog must be set before execute.
 */
package unnamed;

class SetTextAction extends DialogAction {
	private String target;
	private String value;
	
	public SetTextAction( String title, String target, String value){
		this.title = title;
		this.target = target;
		this.value = value;
	}

	
	public void execute(){
		FormField field = dialog.findItemByName( target);	
		if (field!=null && field instanceof InputField){
			((InputField)field).setString( resolve( value));
		}
	}
	
}
