/*
 * Gives a dialog form with no title that keeps its DialogHandler; the cancel, ok, yes and no
 * commands are static, so every instance shares the same four command objects.
 */
package fendelor.gui;

import javax.microedition.lcdui.Form;

import unnamed.DialogHandler;

/**
 * Form that hands hide to the DialogHandler it is made with.
 */
public class MessageBoxMe extends Form {
	
	private static final myCommandMe cancelCommand 
		= new myCommandMe("Abbrechen", 3, 1, -1);
	private static final myCommandMe okCommand
		= new myCommandMe("Ok", 4, 1, 1);
	private static final myCommandMe yesCommand
		= new myCommandMe("Ja", 1, 1, 2);
	private static final myCommandMe noCommand
		= new myCommandMe("Nein", 1, 1, 3);
	
	
	private DialogHandler callback;
	
	protected MessageBoxMe(DialogHandler callback){
		super(null);
		this.callback = callback;
	}
	 
	@Override
	public void hide(){
		// A null callback makes this throw NullPointerException.
		callback.hide();
	}

}
