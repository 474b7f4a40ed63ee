/*
 * Opens a map data store, either a .pk archive or a directory of block files, and looks records up
 * by name. open hands out one cached instance per path. That instance holds the currently loaded
 * block as a doubly linked list of RecordNode, plus its prevIndex and nextIndex, which every
 * cursor on it reads and replaces. A lookup descends index files from code 0 until it reaches a
 * code with a second-level part, which names a record block. That block is read, each record is
 * deciphered when a license is required, and the result is wrapped in a FileRecordCursor.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

public class FileRecordStore {
    private String name = null;
    /**
     * Holds 0 for a directory of .bin files, 1 for a directory holding .bk files and 2 for a .pk
     * archive; it is always combined with 8 when entries are opened.
     */
    private int flags = 0;
    /**
     * Code of the following record block, read after a block's last record; the cursor treats -1
     * as no next block.
     */
    int nextIndex;
    /**
     * Code of the preceding record block, read from the block header; the cursor treats -1 as no
     * previous block.
     */
    int prevIndex;
    private int recordCount = 0;
    private PropertyTable properties = new PropertyTable();
    private ByteCipher license = null;
    long timestamp = 0L;

    private static Hashtable cache = new Hashtable();
    /**
     * First node of the block loaded last; clearRecords unlinks its list before the next load.
     */
    private RecordNode head;

    /**
     * The path must exist. The layout comes from its suffix or, for a directory, from the first
     * listed .bk or .bin entry. Then properties are read and the license is checked. Any failure,
     * checked or not, is rethrown unchanged through sneakyThrow.
     */
    private FileRecordStore(String s) {
        FileConnection connection = null;
        try {
            connection = (FileConnection) ConnectionFactory.openConnection(s, 1);
            if (!connection.exists()) {
                throw new Exception("FileRecordStore on " + s + " does not exist");
            }
            this.name = s;
            if (s.endsWith(".pk") || s.endsWith(".PK")) {
                this.flags = 2;
            } else {
                if (!connection.isDirectory()) {
                    throw new Exception("FileRecordStore on " + s + " does not exist");
                }
                Enumeration enumeration = connection.list();
                this.flags = 0;
                while (enumeration.hasMoreElements()) {
                    String sss = (String) enumeration.nextElement();
                    if (sss.endsWith(".bk") || sss.endsWith(".BK")) {
                        this.flags = 1;
                        break;
                    }
                    if (sss.endsWith(".bin") || sss.endsWith(".BIN")) {
                        this.flags = 0;
                        break;
                    }
                }
            }
            loadProperties();
            int mode = this.properties.getIntOrZero("Mode");
            // Mode 3 needs a license keyed by the hex ContentId property and mode 1 needs one
            // fetched with a null key. Other modes leave license null, so records are read as
            // stored.
            if (mode == 3) {
                String s7 = getProperty("ContentId");
                byte[] s8 = StringUtil.hexToBytes(s7);
                this.license = LicenseManager.getInstance().getLicenseCache(s8);
                if (this.license == null) {
                    throw new Exception(
                            "0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
                }
            } else if (mode == 1) {
                this.license = LicenseManager.getInstance().getLicenseCache((byte[]) null);
                if (this.license == null) {
                    throw new Exception(
                            "0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Synchronized so that callers opening the same path share one instance. A path whose
     * constructor throws is not cached and is tried again on the next call.
     */
    public static synchronized FileRecordStore open(String s) {
        FileRecordStore store = (FileRecordStore) cache.get(s);
        if (store == null) {
            store = new FileRecordStore(s);
            cache.put(s, store);
        }
        return store;
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public String getProperty(String s) {
        return (String) this.properties.get(s);
    }

    /**
     * Replaces ä and Ä with A, ü with u, Ü with U and ß with s; ö, Ö and every other character are
     * copied as they are.
     */
    private static String foldUmlauts(String s) {
        StringBuffer sb = new StringBuffer();
        int i1 = s.length();
        for (int i2 = 0; i2 < i1; i2++) {
            char c = s.charAt(i2);
            switch (c) {
                case 'ä':
                    sb.append('A');
                    break;
                case 'Ä':
                    sb.append('A');
                    break;
                case 'ü':
                    sb.append('u');
                    break;
                case 'Ü':
                    sb.append('U');
                    break;
                case 'ö':
                    sb.append('ö');
                    break;
                case 'Ö':
                    sb.append('Ö');
                    break;
                case 'ß':
                    sb.append('s');
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Returns a cursor with no matches when findRecordIndex finds no block. Otherwise it loads
     * that block and lets the cursor skip to the first name that starts with the trimmed key.
     */
    public DataResource enumerate(String s) {
        s = foldUmlauts(s);
        DataResource cursor;
        cursor = createEnumerator(s);
        if (s == null) {
            throw new NullPointerException();
        }
        s = s.trim();
        int i1 = 0;
        i1 = findRecordIndex(s, i1);
        if (i1 != -1) {
            RecordNode record = readAllRecords(i1);
            cursor = new FileRecordCursor(this, record, s);
        }
        return cursor;
    }

    private DataResource createEnumerator(String s) {
        return new FileRecordCursor(this, (RecordNode) null, s);
    }

    /**
     * A block begins with the previous block's code and its record count. A read failure is
     * printed and leaves both values unchanged.
     */
    private void readHeader(PackEntryStream kx1) {
        try {
            this.prevIndex = kx1.readInt();
            this.recordCount = kx1.readInt();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * After the header come recordCount records, each a UTF name, an int length and that many
     * bytes, followed by the next block's code. The records are linked into a list that becomes
     * head, and its first node is returned. A read error becomes a RuntimeException, and the
     * stream is closed either way.
     */
    RecordNode readAllRecords(int i1) {
        // Unlinks the earlier block, so nodes from it that a cursor still holds no longer reach
        // their old neighbours.
        this.clearRecords();
        PackEntryStream kx1 = this.openRecordFile(i1);
        int i2 = 0;
        this.readHeader(kx1);
        try {
            RecordNode node = this.readRecord(kx1);
            i2++;
            this.head = node;
            if (i2 >= this.recordCount) {
                this.nextIndex = kx1.readInt();
                return node;
            }
            RecordNode node2 = node;
            RecordNode writter = null;
            while ((writter = this.readRecord(kx1)) != null) {
                i2++;
                node2.next = writter;
                writter.previous = node2;
                if (i2 >= this.recordCount) {
                    this.nextIndex = kx1.readInt();
                    return node;
                }
                node2 = writter;
            }
            return node;
        } catch (Throwable throwable) {
            AppLog.logErrorWithCause("FREI.readAllRecords() rec[" + i2 + "]", throwable);
            throw new RuntimeException("error during read from din");
        } finally {
            if (kx1 != null) {
                try {
                    kx1.close();
                } catch (Exception e) {
                    AppLog.logErrorWithCause("FREI.readAllRecords() rec[" + i2 + "]", e);
                }
            }
        }
    }

    private void clearRecords() {
        if (this.head != null) {
            RecordNode node = this.head;
            RecordNode node2 = node.next;
            while (node2 != null) {
                node.next = null;
                node2.previous = null;
                node = node2;
                node2 = node2.next;
            }
        }
    }

    private RecordNode readRecord(PackEntryStream kx1) {
        RecordNode node = null;
        if (kx1 == null) {
            return node;
        }
        try {
            String s = kx1.readUTF();
            int i1 = kx1.readInt();
            if (i1 < 0) {
                throw new IOException("invalid record length " + i1);
            }
            byte[] abyte0 = readRecordData(kx1, i1);
            // Every record's bytes go through the license cipher, reset first so each record is
            // deciphered from the start of the key stream.
            if (this.license != null) {
                this.license.reset();
                this.license.process(abyte0, 0, abyte0.length);
            }
            node = new RecordNode(s, abyte0);
            return node;
        } catch (Throwable throwable) {
            AppLog.logErrorWithCause("FREI.readRecord()", throwable);
            throw new RuntimeException("error during read from din " + throwable);
        }
    }

    /**
     * Reads exactly length bytes in requests of at most 4096, with a right-sized array for the
     * last request so nothing past the record is consumed. For 10000 bytes the requests are 4096,
     * 4096 and 1808 when each read fills its array. A length of 0 returns an empty array, and a
     * read returning 0 or end of stream throws EOFException.
     */
    private static byte[] readRecordData(PackEntryStream in, int length) throws IOException {
        int chunkSize = Math.min(length, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] buf = new byte[chunkSize];
        while (out.size() < length) {
            int remaining = length - out.size();
            byte[] chunk = remaining < buf.length ? new byte[remaining] : buf;
            int n = in.read(chunk);
            if (n <= 0) {
                throw new EOFException("record data truncated");
            }
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * An index file holds an ignored int, an entry count, that many pairs of UTF key and int code,
     * and a trailing code. The first key that sorts at or after s picks its code, and a key
     * starting with s counts as equal. If no key qualifies, the trailing code is used. Errors give
     * -1.
     */
    private int findRecordIndex(String s, int i1) {
        int i2 = 0;
        int i3 = -1;
        PackEntryStream kx1 = this.openRecordFile(i1);
        if (kx1 == null) {
            return i3;
        }
        try {
            kx1.readInt();
            int i4 = kx1.readInt();
            int i5;
            for (i5 = 0; i5 < i4; ++i5) {
                String s2 = kx1.readUTF();
                i2 = kx1.readInt();
                if (CaseInsensitiveStrings.compareIgnoreCase(s2, s) >= 0) {
                    break;
                }
            }
            if (i5 == i4) {
                i2 = kx1.readInt();
            }
            kx1.close();
            // A code with bits in 0x03E00000, such as 0x04200000, names a record block and is
            // returned. Any other code, such as 0x0C000000, names the next index file to search.
            return RecordLocator.hasSecondLevel(i2) ? i2 : this.findRecordIndex(s, i2);
        } catch (Throwable error) {
            AppLog.logError("FREI.readRecord()");
        }
        return i3;
    }

    /**
     * Reads the property table from X.bin inside the store. A missing or unreadable file is logged
     * and leaves the table as it was, and the stream is closed in every case.
     */
    private void loadProperties() {
        PackEntryStream kx1 = null;
        String s = null;
        try {
            s = StringUtil.joinPath(this.name, "X.bin");
            kx1 = PackArchive.open(s, null, this.flags | 8);
            if (kx1 == null) {
                AppLog.logError("0Property file not found \"" + s + "\"!");
                return;
            }
            this.properties.load(kx1);
        } catch (Exception e) {
            AppLog.logError("1Property file not found \"" + s + "\"!");
        } finally {
            try {
                if (kx1 != null) {
                    kx1.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Appends the path built by RecordLocator to the store path, dropping the leading slash unless
     * the store is a .pk archive. If opening throws, the error is logged and null is returned.
     */
    private PackEntryStream openRecordFile(int i1) {
        PackEntryStream kx1 = null;
        try {
            String s = RecordLocator.buildPath(i1);
            if (this.flags != 2 && s.startsWith("/")) {
                s = s.substring(1);
            }
            s = this.name + s;
            kx1 = PackArchive.open(s, null, this.flags | 8);
        } catch (Exception exception) {
            AppLog.logErrorWithCause("openFile()", exception);
        }
        return kx1;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
