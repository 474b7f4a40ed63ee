package fendelor.gui;

import unnamed.Icon;
import unnamed.MenuCommand;

/**
 * Menu command that also carries an icon for display.
 */
public class ImageCommand extends MenuCommand {
	public Icon image;
	public ImageCommand(String label, int commandType, int priority, Icon image) {
		super(label, commandType, priority);
		this.image = image;
	}
}
