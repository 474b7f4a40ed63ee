package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Resolves a tour descriptor to a local track file, downloading it into the tour directory when it
 * is not there yet.
 */
public class TrackLoader {
	
	public Track track;
	
	public TourSummary descriptor;

	public TrackLoader(TourSummary descriptor) {
		super();
		this.descriptor = descriptor;
	}

	/**
	 * Loads the tour track, downloading the tour file first if it does not exist locally.
	 */
	public boolean load() throws IOException {
		FileConnection fc = null;	
		HttpConnection hc = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			String path;
			// A leading slash is dropped so the path joins the tour directory instead of doubling
			// the separator.
			if (descriptor.path.startsWith("/")) {
				path = StringUtil.normalizePath(TrackSearch.app.loadText("touren")) + descriptor.path.substring(1);
			} else {
				path = StringUtil.normalizePath(TrackSearch.app.loadText("touren")) + descriptor.path;
			}
			
			// try open local file first
			fc = (FileConnection) ConnectionFactory.openConnection(path, Connector.READ_WRITE);
			
			// The label is used as the download URL only when the local file is missing; an
			// existing file is never re-downloaded.
			if (!fc.exists()) {
				String url = descriptor.label;
				try {
					hc = (HttpConnection) ConnectionFactory.openConnection(url, Connector.READ_WRITE, true);
					hc.setRequestMethod(HttpConnection.GET);
					
					int status = hc.getResponseCode();
					is = hc.openInputStream();
					int size = (int) hc.getLength();
					// Bodies over 2000000 bytes are refused like a non-OK status; an unknown
					// length reads as -1 and passes this check.
					if (status != HttpConnection.HTTP_OK || size > 2000000) {
						throw new IOException("HTTP response code: " + status);
					}
					int received = 0;
		
					fc.create();
				    os = fc.openOutputStream();
				            	
				    byte[] buffer = new byte[2048];
				    int read;
		
					// A zero-byte read writes nothing but keeps looping.
					while ((read = is.read(buffer)) != -1) {
						if (read > 0) {
							os.write(buffer, 0/*offset*/, read);
						}
						received += read;
						// Stops once the announced length is reached; with size -1 this stops
						// after the first chunk.
						if (received >= size) {
							break;
						}
						// A busy application aborts the download between chunks.
						if (GuiMaster.isBusy()) {
							break;
						}
					}
					os.flush();

					if (GuiMaster.isBusy()) {
						// download interrupted: drop the partial file
						if (os != null) {
							try { os.close(); os = null; } catch (Exception ignore) { }			
						}
						// The partial file is deleted so a later call does not take it for a
						// complete download.
						fc.delete();
						return false;
					}
				} catch (Exception ex) {
					if (os != null) {
						try { os.close(); os = null; } catch (Exception ignore) { }			
					}
					// Any download failure also removes the partial file before rethrowing.
					fc.delete();
					throw ex;
				} finally {
					if (is != null) {
						try { is.close(); is = null; } catch (Exception ignore) { }			
					}		
					if (hc != null) {
						try { hc.close(); hc = null; } catch (Exception ignore) { }			
					}		
					if (os != null) {
						try { os.close(); os = null; } catch (Exception ignore) { }			
					}		
					// Closing fc here sets it to null, so the finally below skips it.
					if (fc != null) {
						try { fc.close(); fc = null; } catch (Exception ignore) { }			
					}		
				}
			}
			
			// A ".pk" path is read as an archive holding "tour.trk"; other endings leave is null
			// and the method returns false.
			if (path.endsWith("trk")) {
				is = PackArchive.open(path, null, 16);
			} else if (path.endsWith("pk")) {
				path = path + "/tour.trk";
				is = PackArchive.open(path, null, 10);
			}
			if (is == null) {
				return false;
			}
			track = new Track(false, 2, is, true);
			is.close(); is = null;
		
			track.setName(path);

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure reaches the caller as an IOException carrying only the message text.
			throw new IOException(ex.toString());
		} finally {
			if (is != null) {
				try { is.close(); } catch (Exception ignore) { }			
			}		
			if (os != null) {
				try { os.close(); } catch (Exception ignore) { }			
			}		
			if (fc != null) {
				try { fc.close(); } catch (Exception ignore) { }			
			}		
			if (hc != null) {
				try { hc.close(); } catch (Exception ignore) { }			
			}		
		}	
	}

}
