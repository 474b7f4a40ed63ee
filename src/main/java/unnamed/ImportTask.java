/*
 * File task that reads a track from the input stream, either replacing its points or appending to
 * them.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class ImportTask extends FileTask
{
	final Track tour;
	final boolean textMode, append;
	final Scrollable callback;
	final boolean flag;

	ImportTask( Track tour, String fileNameAttr, boolean textMode, boolean append, Scrollable callback, boolean flag )
	{
		super( fileNameAttr );
		this.tour = tour;
		this.textMode = textMode;
		this.append = append;
		this.callback = callback;
		this.flag = flag;
	}

	@Override
	protected void process( InputStream in, OutputStream out, Object arg )
	{
		// A true textMode selects readXml; otherwise readText runs and also receives the
		// Scrollable callback and flag.
		if ( textMode )
			tour.readXml( in, append );
		else
			tour.readText( in, append, callback, flag );
	}
}
