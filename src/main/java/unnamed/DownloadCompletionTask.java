/*
 * File task that writes the tour in its own format and, on execute, finishes the progress track.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class DownloadCompletionTask extends FileTask
{
	final Track tour, progress;

	DownloadCompletionTask( Track forTour, String fileNameAttr, int compression, Track toursFound )
	{
		super( fileNameAttr, compression );
		this.tour = forTour;
		this.progress = toursFound;
	}

	@Override
	protected void process( InputStream http, OutputStream temp, Object arg )
	{
        tour.writeTo( temp, tour.format );
	}
    
    @Override
    public void execute()
    {
        // Only a progress track whose totalDistance is zero is handled. The tour is marked
        // notified even in append mode, where the profile and rename steps are skipped.
        if ( progress.totalDistance == 0 )
        {
            if ( !tour.appendMode )
            {
                progress.getProfile( false );
                Track.renameWithStats( progress, true );
            }
            tour.notified = true;
        }
    }
}
