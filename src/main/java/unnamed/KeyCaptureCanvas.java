/*
 * Full-screen prompt that waits for a key press, binds that key to the given task, then returns to
 * the saved screen and refreshes the menu row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

class KeyCaptureCanvas extends Canvas {
	final KeyAssignMenu owner;
	final Processable action;
	final ScreenItem dialog;
	final int menuIndex;
	
	KeyCaptureCanvas(KeyAssignMenu owner,Processable task,ScreenItem dialog,int menuIndex) {
		this.owner = owner;
		this.action = task;
		this.dialog = dialog;
		this.menuIndex = menuIndex;
	}
	
	/**
	 * Codes -5 to -1 are refused with an alert and the canvas stays up for another try; every
	 * other code, menu keys included, is assigned.
	 */
	public void b(int key) {
		try {
			if(!isReservedKey(key)) {
				KeyAssign.instance.assignKey(key,action);
				GuiMaster.getDisplay().setCurrent(dialog);
				owner.refreshList(menuIndex);
			} else {
				Dialogs.showAlert("Information","Die Tasten RAUF,RUNTER,LINKS,RECHTS und AUSWAHL k\u00f6nnen nicht mit anderen Funktionen belegt werden.\n" +
							"Bitte eine andere Taste w\u00e4hlen.");
			}
		} catch(Exception e) {
			
		}
	}
			
	public void a(Graphics g)	 {
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x202020);
		g.drawAnchoredString("Bitte Taste Dr\u00fccken", getWidth()/2,getHeight()/2,17);
	}
	
	// Rauf, Runter, Links, Rechts und Auswahl (-1 bis -5)
	private boolean isReservedKey(int key) {
		return key >= -5 && key <= -1;
	}
}
