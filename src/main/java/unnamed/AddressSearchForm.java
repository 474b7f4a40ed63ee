/*
 * Search screen that takes an address query and passes it, trimmed and lower-cased, to the
 * NmsAdrSearchDialog singleton as its filter, then redisplays that dialog; the form is its own
 * command listener.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import fendelor.nms.NmsAdrSearchDialog;

public class AddressSearchForm extends Form implements CommandListener{

	private TextField searchField;
	final NmsAdrSearchDialog owner;

	public AddressSearchForm(NmsAdrSearchDialog owner){
		super("Suche");
		this.owner=owner;
		setTicker(null);
		a(NmsAdrSearchDialog.getBackCommand());
		setCommandListener(this);
		
		searchField=new TextField("Adressensuche:","", 32, 1);
		
		a(searchField);
		
	}
	
	@Override
	public void commandAction(Segment c, ScreenItem s){
		// Runs for every command on this form; the code does not check which command fired.
		NmsAdrSearchDialog.setFilter(NmsAdrSearchDialog.getInstance(),searchField.t_().trim().toLowerCase());
		
		NmsAdrSearchDialog.display(NmsAdrSearchDialog.getInstance(),
			 true
		,0);
	}
	
}
