package fendelor.gui;

import javax.microedition.lcdui.List;

import unnamed.BitmapImage;
import unnamed.WidgetDialog;

/**
 *
 * A list that is only for selecting stuff (implementation of list)
 *
 */
public class SelectionListMe extends List {

	/**
	 * Cancel command with mode 4; with showCancel it is set through c() and cancelCommand added
	 * alongside.
	 */
	public static final myCommandMe leaveCommand = new myCommandMe("Abbrechen", 8, 1, 4);
	public static final myCommandMe cancelCommand = new myCommandMe("Abbrechen", 3, 2, (-1));
	private String[] itemLabels = null;
	protected WidgetDialog selectionHandler = null;

	/**
	 *
	 * Konstruktor für SelectionListe
	 *
	 * @param listTitle
	 * @param itemLabel
	 * @param itemImage
	 * @param showCancel
	 */
	public SelectionListMe(String listTitle, String[] itemLabel, BitmapImage[] itemImage, boolean showCancel) {
		// Labels and images are passed straight on; itemLabels keeps the same array.
		super(listTitle, 19, itemLabel, itemImage);
		itemLabels = itemLabel;

		if (showCancel) {
			c(leaveCommand);
			a(cancelCommand);
		}

		selectionHandler = new WidgetDialog(this, showCancel);
	}

	public void activate() {
		selectionHandler.show();
	}

	public void deactivate() {
		selectionHandler.hide();
	}

}
