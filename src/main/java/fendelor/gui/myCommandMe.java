package fendelor.gui;

import unnamed.Command;

/**
 * Command carrying an additional mode value
 * 
 */
public class myCommandMe extends Command {

	private int mode;

	/**
	 * mode is stored but not read here.
	 */
	public myCommandMe(String label, int type, int priority, int mode) {
		super(label, type, priority);

		this.mode = mode;
	}
}
