/*
 * Runs a tour search, either against a server or over local files, and exposes the matches as an
 * array. sendRequest posts an XML search element built from the public filter fields, then parses
 * the XML reply with this object as the SAX handler. startElement stages track_item entries in
 * pendingTracks and records the properties version; the staged entries are then moved into tracks
 * and the version is checked against the app properties. searchLocalTracks lists .pk files in a
 * configured directory, filters them by the same fields and optionally merge-sorts them. Callers
 * set the filter fields before searching, and local search needs a non-null location.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TrackSearchRequest  extends DefaultHandler {

	public static TrackSearchRequest instance;

	public int trackCount;
	public int resultCount;
	public String location;
	/**
	 * The values 2 and 3 mean a name search on the title. Any other value means an area search
	 * around location.
	 */
	public int searchMode;
	/**
	 * Minutes. Local search accepts a summary when duration * 60 >= summary.duration; for example,
	 * 90 accepts values up to 5400.
	 */
	public int duration;
	public int sortOrder;
	public int trackType;
	/**
	 * Local search keeps summaries whose length is at most this value.
	 */
	public int experience;
	/**
	 * Compared with the start-point distance divided by 1000 and truncated. With area 10, a
	 * distance of 9999 gives 9 and matches, while 10999 gives 10 and is rejected.
	 */
	public int area;
	public boolean hasLicense;

    /**
     * searchLocalTracks clears this before scanning, but sendRequest does not, so a failed remote
     * search keeps the previous flag.
     */
    private boolean loaded = false;

	// Temporary items are written to this collections during processing
	private Vector pendingTracks = new Vector();

	/**
	 * Starts empty, so getTrack and getTrackCount work before any search.
	 */
	private TourSummary[] tracks = new TourSummary[0];
    /**
     * Taken from the track_list attribute. It stays 0 when the attribute is missing or not a
     * number.
     */
    private int propertiesVersion = 0;

	public boolean isLoaded()
	{
	  return loaded;
	}

    public boolean isEmpty()
    {
        return (tracks==null)||(getTrackCount() == 0);
    }

    public void sendRequest() throws IOException, VersionMismatchException {
      AppHolder.updateTimers(false);

      HttpConnection connection = null;
      InputStream input          = null;
      OutputStream output        = null;
      String url = ConnectionFactory.toServer("http://licenses.example/service/DemoTrackSearch.jsp");

      try
      {
        // A non-HTTP connection fails this cast and is reported as IllegalArgumentException by the
        // catch below.
        connection = (HttpConnection)ConnectionFactory.openConnection(url, Connector.READ_WRITE, true);

        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("TRACKS","search");

        output = connection.openOutputStream();
        output.write(buildQuery().getBytes());
        output.flush();

        int responseCode = connection.getResponseCode();
        // Any status other than 200 aborts before parsing. The error is logged, rethrown, and the
        // streams are still closed in finally.
        if(responseCode != HttpConnection.HTTP_OK) {
          throw new IOException("HTTP response code: " + responseCode);
        }

        input = connection.openInputStream();
        // Parsing is synchronous; startElement fills pendingTracks before this returns.
        parseResponse(input);

        // Move items from the temporary collection to an array
        tracks = new TourSummary[pendingTracks.size()];
        pendingTracks.copyInto(tracks);
        // Cleared so the next search starts with an empty staging list.
        pendingTracks.removeAllElements();

        // Set before the version check, so a VersionMismatchException still leaves the new results
        // loaded and readable.
        loaded = true;

        int appVersion = MapLoader.getInstance().getProperties().getInt("version");
        if (propertiesVersion>appVersion)
          throw new VersionMismatchException("properties2.mf", propertiesVersion, appVersion);

      }
      catch(ClassCastException cce) {
       throw new IllegalArgumentException("Not an HTTP URL");
      }
      catch(Exception ex)
      {
        AppLog.logErrorWithCause("ER  URL: " + url , ex);
        // Java's precise rethrow lets this catch-all rethrow fit the method's declared exceptions.
        throw ex;
      }
      finally {
        if (input != null)
          input.close();
        if (output != null)
          output.close();
        if (connection != null)
          connection.close();
      }
    }

    public void searchLocalTracks() throws IOException, LocalizedException {
        AppHolder.updateTimers(false);

        FileConnection connection = null;

        try
        {
            // Stays false if the directory is missing or unreadable; tracks then keep their
            // earlier contents and no exception is thrown.
            loaded = false;
            // areaMatch is reset per file; the other flags are recomputed for every file whenever
            // their filter is active.
            boolean locationMatch 	= true;
            boolean areaMatch 		= true;
            boolean typeMatch 		= true;
            boolean experienceMatch = true;
            boolean durationMatch 		= true;

            String directoryUrl = StringUtil.normalizePath(AppHolder.getApp().loadText("touren"));
            connection = (FileConnection) ConnectionFactory.openConnection(directoryUrl, Connector.READ);

            if ((connection.exists())&&(connection.canRead())){
                // The second argument makes the listing include hidden files.
                Enumeration filenameList = connection.list("*.pk", true);

                // Result is unused
                location.toLowerCase();

                while(filenameList.hasMoreElements())
                {
                    TourSummary summary = new TourSummary(filenameList.nextElement().toString());
                    areaMatch = true;

                    // In name mode the area filter is skipped and the title is matched as a
                    // case-insensitive substring.
                    if (searchMode == 2 || searchMode == 3)
                    {
                        locationMatch = (summary.title.toLowerCase().indexOf(location.toLowerCase()) != -1);
                    }
                    else if ((area != 0)&&(summary.startPoint!=null))
                    {
                        // Summaries without a start point, or any search with area 0, pass the
                        // area filter unchanged.
                        GeoPoint2 point = new GeoPoint2(location);
                        areaMatch = ((int)(point.distanceTo(summary.startPoint)/1000.0) < area);
                    }

                    if (trackType != 0)
                        typeMatch = ((trackType & summary.mask) != 0);

                    if (experience != 0)
                        experienceMatch = (experience >= summary.length);

                    if (duration != 0)
                        durationMatch = (duration * 60 >= summary.duration);

                    if (locationMatch && areaMatch && typeMatch && experienceMatch && durationMatch)
                    {
                        pendingTracks.addElement(summary);
                        summary.sortMode = sortOrder;
                    }

                }

                // Sort output
                if (sortOrder != 0) {
                    // mergeSort needs its two arrays to start with identical contents. Both get
                    // the staged order, and the sorted result ends in tracks.
                    TourSummary[] temp = new TourSummary[pendingTracks.size()];
                    tracks = new TourSummary[pendingTracks.size()];
                    pendingTracks.copyInto(temp);
                    System.arraycopy(temp, 0, tracks, 0, temp.length);
                    mergeSort(temp, tracks, 0, temp.length, 0);
                } else	{
                    tracks = new TourSummary[pendingTracks.size()];
                    pendingTracks.copyInto(tracks);
                }
                pendingTracks.removeAllElements();
                loaded = true;
            }

         }
         finally
         {
           if (connection != null)
           {
             try {  connection.close(); } catch (Exception e2) { }
           }
         }
    }

	public TourSummary getTrack(int index)
	{
      // Returns null for an index past the end; a negative index throws.
      return (tracks.length>index) ? tracks[index] : null;
	}

	public int getTrackCount()
	{
      return tracks.length;
	}

	@Override
	public void startElement(String uri, String localName,
							 String qName, Attributes attributes)
	{
		if (localName.equals("track_list")) {
		    String strProperties_version = attributes.getValue("properties_mf_version");

		   // Reset first, so a missing attribute makes parseInt throw, the error is logged, and
		   // the version stays 0.
		   propertiesVersion=0;
           try {
             propertiesVersion = Integer.parseInt(strProperties_version);
           } catch (Exception e) {
               AppLog.logError("TrackSrarchRequest.startElement() "+ e);
           }
        }
        else if (localName.equals("track_item") && attributes != null) {
            String url = attributes.getValue("url");
            String name = attributes.getValue("name");

            // Items without a url are dropped; name may be null.
            if (url != null)
            {
                pendingTracks.addElement(new TourSummary(name, url));
            }
        }
	}

	private void parseResponse(InputStream inputStream) {
        XmlParser.parse(inputStream,this);
	}

    private String buildQuery() {
    StringBuffer query = new StringBuffer();

      query.append("<?xml version='1.0' encoding='utf-8' ?>");
      query.append("<search ");

      if (searchMode == 2 || searchMode == 3) {
        // Name search
        query.append("name='" + StringUtil.urlEncode(location) + "' ");
      } else
      {
        // Geographic Search
        query.append("area='" + area + "' ");
        // String.valueOf turns a null location into the text null instead of failing.
        query.append("location='" + escapeXmlAttribute(String.valueOf(location)) + "' ");
      }
      query.append("duration='" + duration + "' ");
      query.append("type='" + trackType + "' ");
      query.append("experience='" + experience + "' ");
      query.append("sort='" + sortOrder + "' ");

      if (GuiMaster.instance.canvas!=null) {
         query.append("screenwidth='" + GuiMaster.instance.canvas.getWidth() + "' ");
         query.append("screenheight='" + GuiMaster.instance.canvas.getHeight() + "' ");
      }
      query.append("hasnolicense='" + ("" + !hasLicense).toLowerCase() + "' ");

      DeviceInfo.getInstance().appendProperties(query);

      query.append("/>");

      return query.toString();
    }

    /**
     * Escapes the five XML special characters; for example a'b becomes a&apos;b.
     */
    private static String escapeXmlAttribute(String value) {
      StringBuffer escaped = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        switch (c) {
          case '&':  escaped.append("&amp;");  break;
          case '<':  escaped.append("&lt;");   break;
          case '>':  escaped.append("&gt;");   break;
          case '\'': escaped.append("&apos;"); break;
          case '"':  escaped.append("&quot;"); break;
          default:   escaped.append(c);
        }
      }
      return escaped.toString();
    }



    /**
     * Sorts dest[low, high) by compareWith, using src as scratch, and src must start as a copy of
     * dest. off is the shift from dest indexes to src indexes and is 0 at the top call. Runs
     * shorter than 7 are insertion-sorted in place. Longer runs have each half sorted into src
     * with the roles swapped, then are merged back; for a length of 10, mid is 5.
     */
    private static void mergeSort(TourSummary src[], TourSummary dest[],
                                  int low, int high, int off) {
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            for (int i=low; i<high; i++)
                for (int j=i; j>low && dest[j-1].compareWith(dest[j])>0; j--)
                    swap(dest, j, j-1);
            return;
        }

        // Recursively sort halves of dest into src
        int destLow  = low;
        int destHigh = high;
        low  += off;
        high += off;
        int mid = (low + high) >>> 1;
        mergeSort(dest, src, low, mid, -off);
        mergeSort(dest, src, mid, high, -off);

        // If list is already sorted, just copy from src to dest.  (This is an
        // optimization that results in faster sorts for nearly ordered lists.)
        if (src[mid-1].compareWith(src[mid]) <= 0) {
           System.arraycopy(src, low, dest, destLow, length);
           return;
        }

        // Merge sorted halves (now in src) into dest
        for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // Ties take from the left half, so equal summaries keep their input order.
            if (q >= high || p < mid && src[p].compareWith(src[q])<=0)
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    private static void swap(TourSummary a[], int i, int j) {
        TourSummary t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

}
