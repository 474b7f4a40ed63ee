/*
 * Writes one waypoint into a POI tile file as a file task. When the file size is zero, a new track
 * holding only that point is written; otherwise only the point's single description line is
 * printed.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

class PoiFileWriter extends FileTask {
	final PoiFileStorage owner;
	final String fb;
	final TrackPoint wp;

	PoiFileWriter(PoiFileStorage poiFileStorage, String path, int mode, String fb, TrackPoint wp) {
		super(path, mode);
		this.owner = poiFileStorage;
		this.fb =  fb;
		this.wp = wp;
	}

	protected void process(InputStream is, OutputStream os, Object payload) {
		if (getSize() == 0) {
			Track track = new Track(false, this.fb);
			track.getSegments().add(this.wp);
			track.writeTo(os, 4);
		} else {
			PrintStream ps = new PrintStream(os);
			ps.println(this.wp.describe(4));
			ps.flush();
		}
	}
}
