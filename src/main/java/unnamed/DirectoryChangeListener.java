/*
 * Handles the answer to the dialog that offers to move the app directory from oldDir to newDir.
 * Next hands the move to a background RestartPromptAction, which reads the group, browser and both
 * paths from this object. Any other command puts the storage root back on oldDir and queues a
 * KeepDirPromptAction that shows the keep-old-directory notice.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

import fendelor.apps.navBrowser.NavBrowser;

public class DirectoryChangeListener implements CommandListener
{
	final NavBrowser		browser;
	final ChoiceGroup		group;
	final String			oldDir;
	final String			newDir;

	public DirectoryChangeListener( final NavBrowser browser, ChoiceGroup g, String oldDir, String newDir )
	{
		this.browser = browser;
		this.group = g;
		this.oldDir = oldDir;
		this.newDir = newDir;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		if ( command == Dialogs.btnNext ) {
			TaskExecutor.execute( new RestartPromptAction( this ) );
		}
		else {
			if ( NavBrowser.getStorageDir( this.browser ) != null ) {
				try {
					// Failures while restoring the old path are printed and swallowed, so the
					// notice is still shown.
					NavBrowser.getStorageDir( this.browser ).setAppPath( this.oldDir );
				}
				catch( Throwable e ) {
					e.printStackTrace();
				}
			}

			TaskExecutor.execute( new KeepDirPromptAction( this ) );
		}
	}
}
