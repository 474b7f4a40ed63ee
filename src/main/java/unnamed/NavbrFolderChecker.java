/*
 * Keeps a path setting pointing at a "navbr" folder whenever the setting with the given key
 * changes.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class NavbrFolderChecker implements TextListener
{
	final NavBrowser	browser;

	public NavbrFolderChecker( final NavBrowser browser )
	{
		this.browser = browser;
	}

	public void onMessage( final String key )
	{
		String path = Settings2.getInstance().get( key );
		String name = FileTask.fileName( path );
		// A blank path is left alone; otherwise the path is stored again only when it needed
		// changing.
		if( path.trim().length() > 0 ) {
			if( !name.equals( "navbr" ) ) {
				// When the last path element is not "navbr", "navbr/" is appended, its parent
				// directories are created and the new path is saved.
				path = StringUtil.joinPath( path, "navbr/" );
				FileTask.makeParentDirs( path );
				Settings2.getInstance().set( key, path );
			}
			else if( !path.endsWith( "/" ) ) {
				// A path already ending in the "navbr" element only gains the trailing slash.
				path = path + "/";
				Settings2.getInstance().set( key, path );
			}
		}
	}
}
