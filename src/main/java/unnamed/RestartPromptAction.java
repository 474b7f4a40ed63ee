/*
 * Moves the app directory in the background and then shows the notice that a restart is needed.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

class RestartPromptAction extends BackgroundTask
{
	final DirectoryChangeListener	parent;

	RestartPromptAction( final DirectoryChangeListener parent )
	{
		super();
		this.parent = parent;
	}

	public void execute()
	{
		try {
			try {
				// When group.b(0) is true, copy gets null as its third argument; otherwise it gets
				// "maps".
				if ( this.parent.group.b( 0 ) ) {
					FileTask.copy( this.parent.oldDir, this.parent.newDir, null, true );
				}
				else {
					FileTask.copy( this.parent.oldDir, this.parent.newDir, "maps", true );
				}

				// Switches the app path only after the copy succeeded, because any exception jumps
				// straight to the catch below.
				if ( NavBrowser.getStorageDir( this.parent.browser ) != null ) {
					NavBrowser.getStorageDir( this.parent.browser ).setAppPath( this.parent.newDir );
				}

				if ( this.parent.group.b( 1 ) ) {
					// The old directory is deleted only when group.b(1) is true and both earlier
					// steps succeeded.
					FileTask.deletePath( this.parent.oldDir, true );
				}
				return;
			}
			catch( Throwable e ) {
				e.printStackTrace();
				return;
			}
		}
		catch( Throwable e ) {
			throw e;
		}
	}

	public void onComplete()
	{
		Dialogs.showForm( "EXIT", "Diese Änderung erfordert einen Neustart!", new RestartAcceptListener( this ) );
	}
}
