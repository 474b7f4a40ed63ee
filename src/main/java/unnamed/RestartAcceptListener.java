/*
 * Any command on the restart notice clears the app's busy state.
 */
package unnamed;

class RestartAcceptListener implements CommandListener
{
	final RestartPromptAction	parent;

	RestartAcceptListener( final RestartPromptAction parent )
	{
		this.parent = parent;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		AppHolder.getApp().setBusy( false );
	}
}
