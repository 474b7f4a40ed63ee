package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

/**
 * Map Descriptor (Land Map)
 */
public abstract class MapDescriptor3 {

    public String mapPath; //path to real map

    /**
     * Load this MapDescriptor from the PropertyTable.
     *
     * @param flgAsSource true: we actually read a map, false: a list of
     * empty localisations
     * @param ht
     * @param contextInfo only used for generating an error message, if any
     * @throws Exception any Exception occuring!
     */
    protected void loadFromProperties(boolean flgAsSource, PropertyTable ht, String contextInfo)
            throws Exception {
        // Any RuntimeException from the table lookup is rewrapped as a checked Exception whose
        // message starts with the context marker.
        try {
            String s = ht.getOrEmpty("MapPath");
            // An empty or absent MapPath leaves the current mapPath unchanged, so defaults set
            // earlier survive.
            if (s.length() > 0) {
                mapPath = s;

            }
        } catch (RuntimeException e) {
            throw new Exception("LoadableObject(\"" + contextInfo + "\") " + e.getMessage());
        }
    }

    /**
     * load from a stream, without closing
     * @throws Exception
     */
    public void load2(boolean flgAsSource, InputStream is, String marker) throws Exception {
        // The stream is read to its end but never closed here; the caller owns it and must close
        // it.
        PropertyTable pt = new PropertyTable(20);
        pt.load(is);
        loadFromProperties(flgAsSource, pt, marker);
    }

    /**
     * Load this MapDescriptor -from a FileConnection- and set the map path from it
     *
     * @param flgAsSource true: we actually read a map, false: a list of
     * empty localisations
     * @param fc open FileConnection
     * @throws IOException
     * @throws LocalizedException (if required properties are missing)
     */
    public void loadFromFile(boolean flgAsSource, FileConnection fc)
            throws IOException, LocalizedException {

        if (fc == null) {
            throw new LocalizedException("0112 load(FileConnection) - fc==null");
        }
        // The short name is read before the existence check so that every error below can name the
        // file.
        String shortFile = fc.r();
        if (fc.m() == false) {
            throw new LocalizedException("0113 Mapdescriptor(\"@\") does not exist anymore, Please reload.", shortFile);
        }

        InputStream is = null;
        // Every failure inside this block, including the null-stream case, is rewrapped once more
        // with code 0115, so callers only ever see that code from here.
        try {
            is = fc.a();
            if (is == null) {
                throw new LocalizedException("0114 Mapdescriptor(\"@\") Could not open InputStream!", shortFile);
            }
            load2(flgAsSource, is, shortFile);
        } catch (Exception e) {
            throw new LocalizedException("0115 Mapdescriptor(\"@\") " + e.getMessage(), shortFile);
        } finally {
            // The stream is closed even when parsing fails, but the FileConnection itself stays
            // open for the caller.
            if (is != null) {
                is.close();
            }
        }
        // If the first name holds no dot it has the second part appended; either way mapPath comes
        // from the connection and overrides any MapPath read above.
        mapPath = fc.q().indexOf('.') >= 0 ? fc.q()
                : fc.q() + fc.p();

        if (mapPath.charAt(0) == '/')
        {
            mapPath = "file://" + mapPath;
        } else {
            mapPath = "file:///" + mapPath;
        }
    }//loadFromFile
    
    /**
     * load this MapDescriptor from a file
     */
    public void loadFromFileName(boolean flgAsSource, String file_name) {
        try {
            if (file_name == null) {
                throw new LocalizedException("0116 load(file_name) - file_name==null!");
            }
            // The connection is always closed in the finally block, even when loading throws.
            FileConnection fc = (FileConnection) ConnectionFactory.openConnection(file_name, 1);
            try {
                loadFromFile(flgAsSource, fc);
            } finally {
                if (fc != null) {
                    fc.d();
                }
            }
        } catch (Throwable t) {
            // Checked exceptions pass through unchanged although the method declares none, so
            // callers must catch Throwable to see them.
            throw sneakyThrow(t);
        }
    }//loadFromFileName

    public void loadFromBytes(boolean flgAsSource, byte[] bytes, String marker)
            throws Exception {

        ByteArrayInputStream is =
                new ByteArrayInputStream(bytes);

        // A null array makes ByteArrayInputStream throw NullPointerException before anything is
        // parsed.
        load2(flgAsSource, is, marker);
    }

    /**
     * convert map data back to PropertyTable format (used as a sub-section)
     * local to this object only
     */
    public String toPropertyString(boolean writeMapPath) {

        StringBuffer sb = new StringBuffer();
        // Only MapPath is written and the flag is ignored; a null mapPath gives the text
        // "MapPath=null".
        sb.append("MapPath=").append(mapPath).append('\n');
        return sb.toString();
    }

    /**
     * convert map data back to a byte array in "PropertyTable" format
     */
    public byte[] toBytes(boolean writeMapPath) {
        byte[] bytes;
        try {
            // ISO8859_1 matches one byte per char; if that encoding is unavailable, the platform
            // default is used instead.
            bytes = toPropertyString(writeMapPath).getBytes("ISO8859_1");
        } catch (Exception e) {
            bytes = toPropertyString(writeMapPath).getBytes();
        }
        return bytes;
    }

    /**
     * Get the name of this map, used as key by indexByName
     */
    public abstract String getName();

    /**
     * return a map "hashed" by lower case getName(), null for null input
     */
    public static Hashtable indexByName(MapDescriptor3[] arr) {
        if (arr == null) {
            return null;
        }
        // Names that differ only in case collide, and the later array element replaces the earlier
        // one.
        Hashtable ht = new Hashtable();
        for (int i = 0;
                i < arr.length;
                i++) {
            // A null element or a null name throws NullPointerException.
            ht.put((arr[i].getName()).toLowerCase(), arr[i]);
        }
        return ht;
    }

    /** rethrows any throwable without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast lets a checked Throwable pass through without a throws clause; the
        // return type exists only so callers can write "throw sneakyThrow(t)".
        throw (T) t;
    }
}//class Mapdescriptor
