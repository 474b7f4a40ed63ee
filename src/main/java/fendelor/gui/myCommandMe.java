package fendelor.gui;

import unnamed.Segment;

/**
 * Command carrying an additional mode value
 * 
 */
public class myCommandMe extends Segment {

	private int mode;

	/**
	 * mode is stored but not read here.
	 */
	public myCommandMe(String label, int type, int priority, int mode) {
		super(label, type, priority);

		this.mode = mode;
	}
}
