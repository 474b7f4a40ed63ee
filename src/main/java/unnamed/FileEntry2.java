package unnamed;

import java.util.Date;

import javax.microedition.io.file.FileConnection;

public class FileEntry2 {
    public long size;

    public long lastModified;

    public String url;

    public String relativePath;

    public FileEntry2(int rootLength, FileConnection fc) {
        size = fc.g();
        lastModified = fc.s();
        String s = StringUtil.normalizePath(fc.q()) + fc.p();
        url = "file://" + (((!s.startsWith("/")) ? "/" : "") + s);
        relativePath = url.substring(rootLength);
    }

    public Date getLastModifiedDate() {
        return new Date(lastModified);
    }


    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(relativePath);
        buf.append(" size: ").append(Long.toString(size));
        buf.append(" changed: ").append(Long.toString(lastModified)).append(" ").append(getLastModifiedDate().toString());
        return buf.toString();
    }
}
