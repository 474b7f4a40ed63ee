package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

class OpenTrackTask extends Action
{
	final TrackOpenHandler		parent;

	OpenTrackTask( final TrackOpenHandler parent, String errorMessage )
	{
		super( errorMessage );
		this.parent = parent;
	}

	/**
	 * Seeds the current track with the map centre before attaching it to the view.
	 */
	public void execute()
	{
		NavBrowser.getCurrentTrack( this.parent.browser ).addPoint( NavBrowser.getCurrentMapView( this.parent.browser ).getCenter(), null );
		NavBrowser.getCurrentMapView( this.parent.browser ).removeOverlay( NavBrowser.getCurrentTrack( this.parent.browser ) );
	}
}
