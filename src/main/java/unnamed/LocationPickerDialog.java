/*
 * Lets the user pick one place from a location search and feeds it into the tour search. Choosing
 * a place stores it in the shared request and starts the search; hiding the dialog returns to the
 * form and restores its listener.
 */
package unnamed;

import fendelor.location.LocationSearchDialog;

class LocationPickerDialog extends LocationSearchDialog {
   final TourSearchForm form;

   LocationPickerDialog(TourSearchForm form, int flags, String prompt) {
      super(flags, prompt);
      this.form = form;
   }

   public void hide() {
      form.selfForm.setCommandListener(form.selfForm);
      form.selfForm.setTicker(null);
      GuiMaster.getDisplay().show(form.selfForm);
   }

   public ItemRenderer getMap() {
      return null;
   }

   public boolean onLocationChosen(ItemRenderer source, GeoPoint2 location) {
      GuiMaster.getDisplay().show(form.selfForm);
      // Switches the request to search mode 0 and replaces its text location with the picked point
      // in format 3.
      TrackSearchRequest.instance.searchMode = 0;
      TrackSearchRequest.instance.location = location.format(3);
      form.runSearchTask();
      return true;
   }
}
