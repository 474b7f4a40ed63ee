/*
 * Any command on the keep-directory notice clears the app's busy state.
 */
package unnamed;

class KeepDirAcceptListener implements CommandListener
{
	final KeepDirPromptAction					parent;

	KeepDirAcceptListener( final KeepDirPromptAction parent )
	{
		this.parent = parent;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		AppHolder.getApp().setBusy( false );
	}
}
