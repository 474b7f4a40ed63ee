package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import fendelor.apps.navBrowser.NavBrowser;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.MidpRunner;

/** PC connect: an FTP client logs in anonymously, lists, stores a file and fetches it back. */
@RunWith(MidpRunner.class)
public class FtpServerTest {
    private static BufferedReader in;
    private static PrintWriter out;

    private static String cmd(String line) throws Exception {
        // A null line sends nothing and only reads the next reply, such as the 220 greeting or the
        // 226 after a transfer.
        if (line != null) {
            out.print(line + "\r\n");
            out.flush();
        }
        String reply = in.readLine();
        while (reply.length() > 3 && reply.charAt(3) == '-') reply = in.readLine();
        return reply;
    }

    private static Socket pasv() throws Exception {
        Matcher m = Pattern.compile("227 .*\\(127,0,0,1,(\\d+),(\\d+)\\)").matcher(cmd("PASV"));
        assertTrue(m.find());
        // Example: "(127,0,0,1,195,80)" gives port 195 × 256 + 80 = 50000.
        return new Socket("127.0.0.1", Integer.parseInt(m.group(1)) * 256 + Integer.parseInt(m.group(2)));
    }

    private static String readAll(Socket s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream is = s.getInputStream();
        // Reads until the server closes the data connection.
        for (int c; (c = is.read()) >= 0;) b.write(c);
        s.close();
        return b.toString("UTF-8");
    }

    private static Socket control;
    private static PcConnectForm form;

    /** Starts the app and PC connect as the menu entry "Mit PC verbinden" does, connects and logs in anonymously; returns the app folder. */
    private static File startAndLogIn() throws Exception {
        form = null;
        // Block counts for "/" are registered, so free-space queries get an answer under
        // Robolectric.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        View decor = app.getWindow().getDecorView();
        // 30 rounds of drawing and idling, 20 ms apart, give startup time to finish.
        for (int i = 0; i < 30; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String appPath = NavBrowser.getStorageDir(app).getAppPath();
        File root = new File(new URI(appPath));
        // A known file for LIST to show.
        Files.write(new File(root, "profile.txt").toPath(), "p".getBytes("UTF-8"));
        try (ServerSocket probe = new ServerSocket(0)) {
            PcConnectForm.port = probe.getLocalPort();
        }
        // what the menu entry "Mit PC verbinden" does
        FileSyncMenuItem.host = app;
        new PcConnectForm().start();
        form = (PcConnectForm) GuiMaster.getDisplay().getCurrent();
        control = null;
        // Up to 100 tries 50 ms apart, about 5 s, as the server may not be listening yet.
        for (int i = 0; control == null && i < 100; i++) {
            try {
                control = new Socket("127.0.0.1", PcConnectForm.port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(50);
            }
        }
        in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
        out = new PrintWriter(control.getOutputStream());
        assertTrue(cmd(null).startsWith("220"));
        assertTrue(cmd("USER anonymous").startsWith("331"));
        assertTrue(cmd("PASS guest").startsWith("230"));
        return root;
    }

    @Test
    public void clientLogsInListsStoresAndRetrieves() throws Exception {
        try {
            File root = startAndLogIn();

            Socket data = pasv();
            assertTrue(cmd("LIST").startsWith("150"));
            assertTrue(readAll(data).contains("profile.txt"));
            // The 226 arrives after the data transfer, so it is read only after readAll.
            assertTrue(cmd(null).startsWith("226"));

            data = pasv();
            assertTrue(cmd("STOR track.gpx").startsWith("150"));
            OutputStream os = data.getOutputStream();
            os.write("<gpx/>".getBytes("UTF-8"));
            // Closing the data socket ends the upload; the 226 follows.
            data.close();
            assertTrue(cmd(null).startsWith("226"));
            assertEquals("<gpx/>", new String(Files.readAllBytes(new File(root, "track.gpx").toPath()), "UTF-8"));

            data = pasv();
            assertTrue(cmd("RETR track.gpx").startsWith("150"));
            assertEquals("<gpx/>", readAll(data));
            assertTrue(cmd(null).startsWith("226"));
            assertTrue(cmd("QUIT").startsWith("221"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(form.addressField.getString(), form.addressField.getString().endsWith(":" + PcConnectForm.port));
        } finally {
            if (control != null) control.close();
            // Backing out of the form ends PC connect even when an assertion failed.
            if (form != null) form.commandAction(GuiMaster.backCommand, form);
        }
    }

    @Test
    public void anUploadResumedWithRestKeepsItsStart() throws Exception {
        try {
            File root = startAndLogIn();
            // "<gpx" is 4 bytes, the offset that REST 4 below resumes from.
            Files.write(new File(root, "track.gpx").toPath(), "<gpx".getBytes("UTF-8"));

            Socket data = pasv();
            // The upload continues at offset 4, so "<gpx" plus "/>" gives "<gpx/>".
            assertTrue(cmd("REST 4").startsWith("350"));
            assertTrue(cmd("STOR track.gpx").startsWith("150"));
            OutputStream os = data.getOutputStream();
            os.write("/>".getBytes("UTF-8"));
            data.close();
            assertTrue(cmd(null).startsWith("226"));
            assertEquals("<gpx/>", new String(Files.readAllBytes(new File(root, "track.gpx").toPath()), "UTF-8"));
        } finally {
            if (control != null) control.close();
            if (form != null) form.commandAction(GuiMaster.backCommand, form);
        }
    }
}
