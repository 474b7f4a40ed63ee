/*
 * A Segment command that also carries a BitmapImage in a public field.
 */
package fendelor.gui;

import unnamed.BitmapImage;
import unnamed.Segment;

public class ImageCommand extends Segment {
	public BitmapImage image;
	public ImageCommand(String label, int commandType, int priority, BitmapImage image) {
		super(label, commandType, priority);
		this.image = image;
	}
}
