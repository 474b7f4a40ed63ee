package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Connects the track management dialog to the browser. Starting and opening tracks run as actions
 * that use this handler's browser. finishTrack decides whether the temporary track's data can be
 * taken over, and most other callbacks go straight to the browser or to its current map view.
 */
public class TrackOpenHandler extends TrackManagementDialog
{
	final NavBrowser	browser;

	public TrackOpenHandler( final NavBrowser browser, final ObjectStore store, final App app )
	{
		super( store, app );
		this.browser = browser;
	}

	public void finishTrack( String path, Track track )
	{
		if ( track == null ) {
			// With no track supplied, a new Track is built for the path.
			track = new Track( true, path );
		}

		// A temporary track with at most 2 points is not offered for takeover; for example, 2
		// points start the track at once, while 3 points bring up the question.
		if( NavBrowser.getTempTrack( this.browser ) == null ||
			NavBrowser.getTempTrack( this.browser ).getPointCount() <= 2 ) {
			this.startTrack( path, track, false );
		}
		else {
			Dialogs.showYesNoAlert( "Frage", "Willst du die Daten aus der Spur in den Track übernehmen?", new TrackImportConfirmListener( this, path, track ) );
		}
	}

	public void startTrack(String path, Track t, boolean append)
	{
		new StartTrackTask( this, "0092 Start track failed!", t, append ).start();
	}

	public void clearTrack()
	{
		this.browser.clearCurrentTrack();
	}

	public void openTrack( String path )
	{
		// Requires a current map view; when it is not ready nothing happens.
		if ( NavBrowser.getCurrentMapView( this.browser ).isReady() ) {
			NavBrowser.setCurrentTrack( this.browser, new Track( true, path ) );
			new OpenTrackTask( this, "0094 Open track failed!" ).start();
			// Once a track is open, the destination item is disabled and the target menu is
			// flushed.
			NavBrowser.destinationItem.setEnabled( false );
			NavBrowser.getTargetMenu( this.browser ).flush();
		}
	}

	public void saveTrack( Track t )
	{
		this.browser.setCurrentTrack( t );
	}

	public void onClose()
	{
		this.browser.resetRecordedTrack();
	}

	public boolean onPointAdded( ItemRenderer renderer, GeoPoint2 pt )
	{
		return NavBrowser.instance.handleEvent( renderer, pt, false );
	}

	public ItemRenderer getTrack()
	{
		return NavBrowser.getCurrentMapView( NavBrowser.instance ).getTarget();
	}
}
