/*
 * Builds a flat list of FileEntry2 records by scanning each given path in turn and descending into
 * folders recursively; each connection opened during the scan is closed in a finally block.
 * Entries are kept in scan order in a Vector, read through size and get, and also in a Hashtable
 * keyed by relativePath, where a repeated key keeps only the later entry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public class FileIndex {
    private Vector files = new Vector();

    // entries keyed by their relative paths
    private Hashtable filesByUrl = new Hashtable();

    /**
     * -1 disables the limit; otherwise a folder at depth d is listed only while d <= maxDepth, so
     * 0 records the files directly inside each root but nothing below its subfolders.
     */
    public int maxDepth = -1;

    private String currentPath;

    private int rootLength;

    FileIndex() {
    }

    /**
     * @param paths
     *            paths to scan
     */
    public FileIndex(int maxDepth, String[] paths) throws Exception {
        final int cnt = paths.length;
        this.maxDepth = maxDepth;
        for (int i = 0; i < cnt; i++) {
            // rootLength is set before each root's scan, so every relativePath is cut against the
            // root the file was found under.
            this.currentPath = StringUtil.normalizePath(paths[i]);
            rootLength = currentPath.length();
            scan(this.currentPath, 0);
        }
    }

    public int size() {
        return files.size();
    }

    public FileEntry2 get(int idx) {
        return (FileEntry2) files.elementAt(idx);
    }

    private void scan(String path, int depth) throws Exception {
        final FileConnection fc = (FileConnection) ConnectionFactory.openConnection(path, 1);
        if (fc == null) {
            // One unopenable path aborts the whole constructor, and the entries already collected
            // are lost with it.
            throw new Exception("Opening folder/file: \"" + path + "\" failed!");
        }
        try {
        if (fc.m()) {
            if (fc.n()) {
                // folder
                if (maxDepth < 0 || depth <= maxDepth) {
                    final Enumeration en = fc.j();
                    while (en.hasMoreElements()) {
                        final String name = (String) en.nextElement();
                        scan(StringUtil.normalizePath(path) + name, depth + 1);
                    }
                }
            } else {
                // regular file
                addFile(fc);
            }
        }
        } finally {
            fc.close();
        }
    }

    private void addFile(FileConnection fc) {
        addEntry(new FileEntry2(rootLength, fc));
    }

    private void addEntry(FileEntry2 entry) {
        files.addElement(entry);
        filesByUrl.put(entry.relativePath, entry);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            buf.append(get(i) + "\n");
        }
        return buf.toString();
    }
}
