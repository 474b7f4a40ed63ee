/*
 * Runs a location search in the background against the URL selected in the dialog's location group
 * and stores the opened result set in the dialog. onComplete then shows the results or a no-hit
 * entry, or hides the dialog and logs the error.
 */
package unnamed;

import java.io.IOException;

import fendelor.location.LocationSearchDialog;

public class SearchTask extends BackgroundTask {

	String baseUrl;
	final LocationSearchDialog dialog;
	final String query;

    public SearchTask(LocationSearchDialog dlg, String query) {
        super();
		this.dialog = dlg;
    	this.query = query;
    }

    @Override
    public void execute() throws IOException {
		String url = (String) LocationSearchDialog.getLocations(dialog).elementAt(LocationSearchDialog.getLocationGroup(dialog).getSelectedIndex());
		baseUrl = url;
		// A '/' is appended unless the URL already ends in '/', 'pk' or 'PK'; e.g. a URL ending in
		// 'search' becomes '.../search/'.
		if (!baseUrl.endsWith("/") && !baseUrl.endsWith("pk")
				&& !baseUrl.endsWith("PK")) {
			baseUrl += "/";
		}
		LocationSearchDialog.setResultSet(dialog, DataResourceFactory.open(baseUrl, query)); 
    }

    @Override
    public void onComplete()
    {
    	dialog.setTicker(null);
        if(error == null)
        {
            // A result set without a first record leads to the "Keine Treffer" message, otherwise
            // it fills the result list.
            if(!LocationSearchDialog.getResultSet(dialog).isValid())
            {
            	LocationSearchDialog.getResultList(dialog).clear();
            	LocationSearchDialog.getResultList(dialog).appendEntry("Keine Treffer'" + query + "'", null);
            	GuiMaster.getDisplay().show(LocationSearchDialog.getResultList(dialog));
            } else
            {
            	LocationSearchDialog.callFillResults(dialog, true);
            }
        } else
        {
        	dialog.hide();
            // Failures are logged as connection errors when the URL contains 'net', otherwise as
            // search errors; baseUrl is still null if execute failed before setting it.
            if(this.baseUrl != null && this.baseUrl.indexOf("net") != -1)
            {
                AppLog.logFailure("Verbindungsfehler:", error);
            } else
            {
                AppLog.logFailure("Suchefehler:", error);
            }
        }
    }
}
