/*
 * File task, created with a file name attribute and a compression level, that writes the track to
 * the output stream in the track's own format.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class ExportTrackTask extends FileTask
{
	final Track tour;

	ExportTrackTask( Track tour, String fileNameAttr, int compressionLevel )
	{
		super( fileNameAttr, compressionLevel );
		this.tour = tour;
	}
	
	@Override
	protected void process( InputStream in, OutputStream out, Object arg )
	{
			tour.writeTo( out, tour.format );
	}
}
