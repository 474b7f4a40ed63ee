/*
 * Base for steps run around a dialog: run calls the subclass's execute and rethrows any exception
 * as a RuntimeException whose message combines the title, the hint and the cause's message.
 */
package unnamed;

import fendelor.license.payment.DlgForm;

public abstract class DialogAction extends StringUtil implements Runnable {
	public DlgForm dialog;
	public PropertyTable values;
	protected String title;
	protected String hint ="";
	
	DialogAction() {
	}
	
	public String translate(String a){
		return values.getOrEmpty( a);
	}
	
	public void run(){
		try{
			execute();
		} catch (Exception e){
			String s = "0165 Beim Ausf\u00fchren von  \""+title+"\"\n" + hint;
			if (e.getMessage()!=null) s+= e.getMessage();
			throw new RuntimeException( s);
		}
	}

	
	public abstract void execute();
}
