/*
 * Lists every task of the host with its assigned key and offers commands to run a task, capture a
 * new key, remove its key or show its key and description. Key changes go through
 * KeyAssign.instance, and the affected row is then rebuilt by refreshList; capturing hands the
 * screen to a KeyCaptureCanvas, which returns to this menu.
 */
package unnamed;

import fendelor.gui.SelectionListMe;

class KeyAssignMenu extends SelectionListMe implements CommandListener {
	private static Segment runAction = new Segment("Befehl ausf\u00fchren",4,2);
	private static Segment assignAction = new Segment("Taste zuweisen",4,3);
	private static Segment removeAction = new Segment("Taste entfernen",4,4);
	private static Segment infoAction = new Segment("Information",4,5);
	private static Segment backAction = GuiMaster.backCommand;
	
	private ScreenItem dialog = null;
	boolean active = false;
	
	public KeyAssignMenu() {
		super("Befehle/Tasten",new String[0],new BitmapImage[0],false);
		c(runAction);
		a(runAction);
		a(assignAction);
		a(removeAction);
		a(infoAction);
		a(backAction);
		setCommandListener(this);
		refreshList(-1);
	}

	/**
	 * The active flag stops a second g from activating again until h resets it.
	 */
	public void g() {
		if(!active) {
			active = true;
			activate();
		}
	}
	
	public void h() {
		deactivate();
		active = false;
	}
	
	/**
	 * Back always leaves the menu. All other commands act on the selected task. Nothing happens when no row is selected.
	 */
	public void commandAction(Segment cmd,ScreenItem s) {
		int index = e();
		if(cmd == backAction) {
			h();
		} else if(index >= 0) {
			Processable action = KeyAssign.host.getTask(index);
			if(cmd == runAction) {
				if(action != null) {
					Dialogs.showTimedAlert("Information", action.getName(), 4000);
					new KeyInfoTask(this, "Befehle/Tasten", action).start();
				}
			} else if(cmd == assignAction) {
				ScreenItem cur = GuiMaster.getDisplay().getCurrent();
				KeyCaptureCanvas cc = new KeyCaptureCanvas(this,action,cur,index);
				GuiMaster.getDisplay().setCurrent(cc);
			} else if(cmd == removeAction) {
				KeyAssign.instance.removeKey(action,true);
				this.refreshList(index);
			} else if(cmd == infoAction) {
				String key = KeyAssign.instance.findKey(action);
				int ikey = key != null?Integer.parseInt(key):0;
				Dialogs.showAlert("Info", action.getName()+"\n"+"Taste"+": "+KeyAssign.keyName(ikey)+"\n\n"+action.getDescription());
			} else if(cmd == backAction) {
				h();
			}
		}
	}
	
	/**
	 * A negative index calls d() and appends one row per task; a non-negative index rewrites only
	 * that row, e.g. index 3 with key 53 sets row 3 to the name plus " => '5'".
	 */
	void refreshList(int index) {
		if(index < 0)
			d();
		int n = KeyAssign.host.getWidth();
		for(int i=0;i<n;i++) {
			if(index >= 0 && i != index)
				continue;
			Processable action = KeyAssign.host.getTask(i);
			String key = KeyAssign.instance.findKey(action);
			if(key != null)
				key = " => '"+KeyAssign.keyName(Integer.parseInt(key))+"'";
			if(key == null)
				key = "";
			if(index >= 0)
				set(i,action.getName()+key,null);
			else
				a(action.getName()+key,null);
		}
	}
}
