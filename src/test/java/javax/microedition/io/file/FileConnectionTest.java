/*
 * Walks a FileConnection through a folder's life in a temporary directory. The folder is set up, a
 * file is written in two passes and a subfolder is added. The folder is then listed, the file is
 * renamed and read back, and everything is removed again. Each step builds on the state left by
 * the one before.
 */
package javax.microedition.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInput;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** Storage reads and writes files through file:/// URLs. */
@RunWith(MidpRunner.class)
public class FileConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createWriteListRenameReadDelete() throws Exception {
        // The trailing slash marks the URL as a folder, and file URLs are built by appending names
        // to it.
        String dir = "file://" + tmp.getRoot().getAbsolutePath() + "/navbr/";
        FileConnection folder = new FileConnection(dir, false);
        folder.l();
        assertTrue(folder.m() && folder.n());

        FileConnection file = new FileConnection(dir + "a.trk", false);
        file.create();
        OutputStream out = file.c();
        out.write("Hallo".getBytes(StandardCharsets.UTF_8));
        out.close();
        // The second stream writes after the first, as the later size of 10 and the text "Hallo
        // Welt" show.
        out = file.a(file.g());
        out.write(" Welt".getBytes(StandardCharsets.UTF_8));
        out.close();
        new FileConnection(dir + "sub/", false).mkdir();
        // The pattern is upper case but still matches a.trk, and sub/ is left out.
        assertEquals(Arrays.asList("a.trk"), Collections.list(folder.list("*.TRK", false)));
        // The folder now holds a.trk and sub/, hence two entries.
        assertEquals(2, Collections.list(folder.j()).size());

        file.rename("b.trk");
        assertEquals(dir + "b.trk", file.getURL());
        assertEquals("b.trk", file.p());
        // Closed before a new connection opens the renamed file.
        file.close();

        FileConnection renamed = new FileConnection(dir + "b.trk", true);
        // 5 bytes of "Hallo" plus 5 of " Welt".
        assertEquals(10, renamed.fileSize());
        byte[] text = new byte[10];
        ((DataInput) renamed.b()).readFully(text);
        assertEquals("Hallo Welt", new String(text, StandardCharsets.UTF_8));
        renamed.o();
        assertFalse(renamed.exists());
        // sub/ and the file are removed first, so the folder is empty when it is deleted.
        new FileConnection(dir + "sub/", false).delete();
        folder.delete();
        assertFalse(folder.exists());
    }
}
