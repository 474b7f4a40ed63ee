/*
 * Appends a file's lines to a caller-supplied Vector, optionally starting a given number of bytes
 * before the end and then keeping only the newest keepLast lines. Lines already in the Vector
 * count toward keepLast and are trimmed first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

final class TailReader extends FileTask {
    final long offset;

    final Vector lines;

    final int keepLast;

    TailReader(String url, long offset, Vector lines, int keepLast) {
        super(url);
        this.offset = offset;
        this.lines = lines;
        this.keepLast = keepLast;
    }

    @Override
    protected void process(InputStream in, OutputStream out, Object param) throws IOException {
        final long size = getSize();
        // Size 10000 with offset 2000 starts at byte 8000 and drops the partial line there; an
        // offset at or above the size gives 0 or less, so reading starts at the beginning and no
        // line is dropped.
        final long startpos = offset < 0 ? 0 : (size - offset);
        if (startpos > 0) {
            in.skip(startpos);
        }
        final LineReader lr = new LineReader(new InputStreamReader(in));
        if (startpos > 0) {
            // drop the partial line at the start position
            lr.readLine();
        }
        String line;
        while ((line = lr.readLine()) != null) {
            lines.addElement(line);
        }
        lr.close();
        if (keepLast > 0) {
            final int overflow = lines.size() - keepLast;
            if (overflow > 0) {
                for (int i = 0; i < overflow; i++) {
                    lines.removeElementAt(0);
                }
            }
        }
    }
}
