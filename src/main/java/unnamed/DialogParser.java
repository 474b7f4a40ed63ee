/*
 * Builds a sequence of dialogs from an XML description, then shows them one after another. SAX
 * callbacks keep the current dialog, select and action list in fields. Children are attached to
 * the open dialog, action lists are assigned at their end tags, and property elements fill a
 * shared table. So select, input and text must sit inside a dialog, and option inside a select.
 * showDialog displays the dialog at dialogIndex with a DialogStepListener that advances the index
 * and reports 0 once all dialogs are done.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import fendelor.license.payment.DlgForm;
import fendelor.license.payment.DlgFormWaitForLicense;

public class DialogParser extends DefaultHandler {
	
	/**
	 * Dialogs in document order, each added when its end tag is reached.
	 */
	Vector dialogs = new Vector(); // <DlgForm/>
	/**
	 * Position of the dialog being shown; DialogStepListener increments it after each successful
	 * step.
	 */
	int dialogIndex = 0;
	public PropertyTable properties = new PropertyTable();
	
	private DlgForm currentDialog = null;
	private SelectField currentSelect = null;
	private Vector actions = null;
	
	public PropertyTable getProperties(){
		return properties;
	}
	
	public int getDialogCount(){
		return dialogs.size();			
	}
	/**
	 * Returns false while later dialogs remain; at the final position, or when there are no
	 * dialogs (size-1 is -1), the property "last" must equal "true".
	 */
	public boolean isLastDialog(){
		if (dialogIndex<dialogs.size()-1) return false;
		return properties.getOrEmpty("last").equals("true");
	}
	public void hideDialog(){
		if (currentDialog != null){
			currentDialog.hide();
		}		
	}
	public void applyProperties( PropertyTable properties) {
		if (currentDialog != null){
			currentDialog.handleResult( properties);
		}
	}
	/**
	 * With no dialogs the listener gets result 0 at once; otherwise each shown dialog gets a fresh
	 * step listener that keeps the caller's listener and properties.
	 */
	public void showDialog(ResultCallback listener, PropertyTable properties){
		if (dialogs.size()==0){
			listener.onResult( 0, properties );
		} else {
			currentDialog = (DlgForm)dialogs.elementAt( dialogIndex); 
			currentDialog.show( new DialogStepListener( this, listener, properties), properties);
		}
	}
	public String getTransactionId(){
		// Filled only by a property element named "transactionid"; the cast assumes the stored
		// value is a String.
		return (String)properties.get("transactionid");
	}
	
	public DialogParser(InputStream filename) throws IOException, ParserConfigurationException, SAXException{
		parse2(filename);		
	}
	
	private void parse2(InputStream filename) throws IOException, ParserConfigurationException, SAXException{		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// External entities are turned off before the parser is created; a factory that
			// rejects these features has its exception swallowed, and parsing goes on with its
			// defaults.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		SAXParser sp = spf.newSAXParser();			
		sp.parse( filename, this);		
	}
	
	public void startElement(String uri, String localname, String name, Attributes attributes){
		// Falls back to the local name when the qualified name is empty, so matching works with
		// either form.
		if (name == null || name.length()==0){
			name = localname;
		}
		
		if (name.equals("dialog")){
			String t = attributes.getValue("type");
			// Only type "WaitForLicense" takes a timeout attribute; any other or missing type
			// gives a plain dialog.
			if (t!=null && t.equals("WaitForLicense")){
				currentDialog = new DlgFormWaitForLicense( attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("timeout"));
			} else {
				currentDialog = new DlgForm( attributes.getValue("id"), attributes.getValue("title"));
			}
		} else if (name.equals("select")){
			String t = attributes.getValue("type");
			// Defaults to exclusive choice; only "popup" and "multiple" change it, and unknown
			// values keep the default.
			int type = ChoiceGroup.EXCLUSIVE;
			if (t!=null){
				if (t.equals("popup")){
					type = ChoiceGroup.POPUP;
				}
				if (t.equals("multiple")){
					type = ChoiceGroup.MULTIPLE;
				}
			}
			currentSelect = new SelectField( attributes.getValue("id"), attributes.getValue("title"), type, attributes.getValue("shorttitle"));
		} else if (name.equals("option")){
			String un = attributes.getValue("notallowed");
			// Only notallowed="true" marks an option as not allowed; any other value or a missing
			// attribute allows it.
			currentSelect.addOption( new SelectOption(attributes.getValue("id"), attributes.getValue("text"), (un!=null && un.equals("true"))));
		} else if (name.equals("input")){
			currentDialog.append( (Item) new InputField( attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("text"),attributes.getValue("expectedvalue"), attributes.getValue("shorttitle")));
		} else if (name.equals("text")){
			currentDialog.append(  attributes.getValue("text"));
		} else if (name.equals("preactions")){
			// Both action blocks start a fresh list; which dialog slot receives it is decided at
			// the matching end tag.
			actions = new Vector(); // <DialogAction/>
		} else if (name.equals("postactions")){
			actions = new Vector(); // <DialogAction/>
		} else if (name.equals("action")){
			// Actions outside a preactions or postactions block are ignored, as are action types
			// other than settext and sendsms.
			if (actions!=null){
				String t  = attributes.getValue("type");
				DialogAction a = null;
				if (t.equals("settext")){
					a = new SetTextAction( attributes.getValue("title"), attributes.getValue("target"), attributes.getValue("value"));
				}  else if (t.equals("sendsms")){
					a = new SendSmsAction( attributes.getValue("title"), attributes.getValue("message"), attributes.getValue("phonenr"));
				} 
				if (a != null) actions.addElement(a);
			}
		} else if (name.equals("property")){
			properties.put( attributes.getValue("name"), attributes.getValue("value"));
		}
	}
	
	/**
	 * Element text is ignored; all content comes from attributes.
	 */
	public void characters(char[] ch, int start, int length){
	}
	
	public void endElement(String uri, String localname, String name){
		if (name == null || name.length()==0){
			name = localname;
		}
		
		if (name.equals("dialog")){
			dialogs.addElement( currentDialog);
			currentDialog = null;
		} else if (name.equals("select")){
			// The select joins the dialog only when it closes, after all its options have been
			// added.
			currentDialog.append( (Item)currentSelect);
			currentSelect = null;
		} else if (name.equals("preactions")){
			// Hands the collected list to the open dialog, so the action block must sit inside a
			// dialog element.
			currentDialog.startTasks = actions;
			actions = null;
		} else if (name.equals("postactions")){
			currentDialog.finishTasks = actions;
			actions = null;
		}
	}
}
