/*
 * Handles the choice of storage root for map data. The chosen root is moved to slot 0 of the
 * shared array. If that root has no app path yet while another root has one, the user is offered a
 * move of the directory instead of a normal startup.
 */
package unnamed;

import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.NavBrowser;

public class MapDirSelector implements CommandListener
{
	final NavBrowser		browser;
	final StorageRoot[]		entries;

	public MapDirSelector( final NavBrowser browser, final StorageRoot[] entries )
	{
		this.browser = browser;
		this.entries = entries;
	}

	public void commandAction( final Segment command, final ScreenItem screen )
	{
		if ( command == GuiMaster.backCommand ) {
			AppHolder.getApp().setBusy( false );
		}
		else {
			int index = ( (List)screen ).e();
			// Swaps in place; for example, entries [A, B, C] with index 2 become [C, B, A]. Index
			// 0 or an out-of-range index leaves the order unchanged.
			if ( index >= 0 && index < this.entries.length && index != 0 ) {
				StorageRoot temp = this.entries[0];
				this.entries[0] = this.entries[index];
				this.entries[index] = temp;
			}

			if ( this.entries[0].appPath == null ) {
				for ( int i = 1; i < this.entries.length; ++i ) {
					// Only an app path longer than one character counts, and the first such root
					// wins; the startup check is skipped because the directory dialog takes over.
					if ( this.entries[i].appPath != null && this.entries[i].appPath.length() > 1 ) {
						String newDir = this.entries[0].path + "navbr/";
						String oldDir = this.entries[i].appPath;
						NavBrowser.showDirectoryChangeDialogFor( this.browser, oldDir, newDir );
						return;
					}
				}
			}

			this.browser.checkStartup( false, false );
		}
	}
}
