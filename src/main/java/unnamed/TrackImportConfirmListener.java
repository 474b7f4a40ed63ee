package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Handles the question whether to take over the data recorded in the temporary track. The track is
 * started in either case, appending only when the Yes button was pressed, and then the map screen
 * is shown again.
 */
class TrackImportConfirmListener implements CommandListener
{
	final TrackOpenHandler				parent;
	final String						path;
	final Track							track;

	TrackImportConfirmListener( final TrackOpenHandler parent, String path, Track track )
	{
		this.parent = parent;
		this.path = path;
		this.track = track;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		this.parent.startTrack( this.path, this.track, command == Dialogs.btnYes );
		GuiMaster.getDisplay().setCurrentView( NavBrowser.getMapScreen( this.parent.browser ) );
	}
}
