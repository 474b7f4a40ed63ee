/*
 * Relays a coordinate entry dialog's commands to the location search dialog. Back returns to its
 * list, and a confirmed OK opens the entered coordinate, or returns to the list when none was
 * entered.
 */
package unnamed;

import fendelor.location.CoordinateDialog;
import fendelor.location.LocationSearchDialog;

public class CoordinateDialogListener extends CoordinateDialog {
	
	final LocationSearchDialog dialog;
	
	public CoordinateDialogListener(LocationSearchDialog dialog, String title, GeoPoint2 coordinates, int type) {
		super(title, coordinates, type);
		this.dialog = dialog;
	}

	@Override
	public void commandAction(Segment command, ScreenItem sender) {
		CoordinateDialog sel = (CoordinateDialog) sender;
	    if(command == CoordinateDialog.backCommand) {
			LocationSearchDialog.getDialog(dialog).returnToList();
	    } else if(command == CoordinateDialog.okCommand && sel.confirm()) {
	        if(sel.getCoordinate() != null) {
				LocationSearchDialog.callOpenLocation(LocationSearchDialog.getDialog(dialog), sel.getCoordinate());
	        } else {
				LocationSearchDialog.getDialog(dialog).returnToList();
	        }
	    }
	}
}
