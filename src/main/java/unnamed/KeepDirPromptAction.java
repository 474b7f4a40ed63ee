/*
 * Background task with nothing to do in execute; its onComplete shows the exit notice that the old
 * directory stays and that a restart is needed.
 */
package unnamed;

class KeepDirPromptAction extends BackgroundTask
{
	final DirectoryChangeListener				parent;

	KeepDirPromptAction( final DirectoryChangeListener parent )
	{
		super();
		this.parent = parent;
	}

	public void execute()
	{
	}

	public void onComplete()
	{
		Dialogs.showForm( "EXIT", "Das alte Verzeichnis wird beibehalten!\nDiese Änderung erfordert einen Neustart!", new KeepDirAcceptListener( this ) );
	}
}
