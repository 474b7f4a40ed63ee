/*
 * Gives an abstract input form with back and ok commands above one text field, leaving command
 * handling to subclasses as its own CommandListener. show remembers the active view before making
 * this form current, so that dismiss can return to it.
 */
package fendelor.gui;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.GuiMaster;
import unnamed.CommandListener;
import unnamed.Item;
import unnamed.ScreenItem;
import unnamed.Segment;

public abstract class MyGetValueDialog extends Form implements CommandListener {
	
	public static final Segment backCommand = GuiMaster.backCommand;
	public static final Segment okCommand = new Segment("Ok", 4, 0);
	private ScreenItem previousDisplay;
	private TextField inputField = null;
	public MyGetValueDialog(String title,String placeHolder,String value,int maxChars,
			int flags){
		super(title);
		a(backCommand);
		a(okCommand);
		inputField = new TextField(placeHolder,value,maxChars,flags);
		a((Item) inputField);
		setCommandListener(this);
		
	}
	
	public String getText(){
		return inputField.t_();
	}
	
	public MyGetValueDialog(String title,String placeHolder,String value){
		// Defaults to at most 128 characters and flags 1.
		this(title,placeHolder,value, 128, 1);
	}
	public void show(){
		previousDisplay = GuiMaster.getDisplay().getActiveView();
		GuiMaster.getDisplay().setCurrentView(this);
	}
	
	public void dismiss(){
		// Without an earlier show, or on a second call, nothing happens, because the saved view is
		// cleared after use.
		if(previousDisplay != null){
			GuiMaster.getDisplay().setCurrentView(previousDisplay);
			previousDisplay = null;
		}
	}
	public void onDismissed(){}

}
