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
	 * Seeds the current track with the map centre before attaching it to the view, where drawing
	 * starts: taps on the 2D map set its points.
	 */
	public void execute()
	{
		NavBrowser.getCurrentTrack( this.parent.browser ).addPoint( NavBrowser.getCurrentMapView( this.parent.browser ).getCenter(), null );
		NavBrowser.getCurrentMapView( this.parent.browser ).removeOverlay( NavBrowser.getCurrentTrack( this.parent.browser ) );
		if ( NavBrowser.getCurrentMapView( this.parent.browser ) instanceof MapLayer2D )
			( (MapLayer2D) NavBrowser.getCurrentMapView( this.parent.browser ) ).guidance.setEditing( true );
		// told once the drawing is set up, so the track menu offers Schließe Track and Edit Track
		AppHolder.notifyComponents( 1, NavBrowser.getCurrentTrack( this.parent.browser ) );
	}
}
