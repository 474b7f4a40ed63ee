/*
 * Action that passes its stored track and append flag to the browser's setReplayTrack when it
 * runs.
 */
package unnamed;

class StartTrackTask extends Action
{
	final TrackOpenHandler		parent;
	final Track					track;
	final boolean				append;

	StartTrackTask( final TrackOpenHandler parent, String errorMessage, Track t, boolean append )
	{
		super( errorMessage );
		this.parent = parent;
		this.track = t;
		this.append = append;
	}

	public void execute()
	{
		this.parent.browser.setReplayTrack( this.track, this.append );
	}
}
