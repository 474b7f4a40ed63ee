package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import fendelor.gui.MyGetValueDialog;
import unnamed.GuiMaster;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.Track;

/** "Start Track" with a name, GPS fixes from the internal receiver recorded into it, then stop: the track is saved as .trk. */
@RunWith(MidpRunner.class)
public class TrackRecordingTest {
    private static void run(NavBrowser app, int rounds) throws InterruptedException {
        View decor = app.getWindow().getDecorView();
        for (int i = 0; i < rounds; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static NavBrowser start() throws InterruptedException {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        for (int i = 0; i < 100 && GuiMaster.getDisplay().getCurrent() == null; i++) run(app, 1);
        run(app, 10);
        Form terms = (Form) GuiMaster.getDisplay().getCurrent();
        for (Object c : Form.d(terms)) {
            if ("Zustimmen".equals(c.toString())) {
                RoboMenuItem pick = new RoboMenuItem();
                pick.setTitle((Segment) c);
                ((Dialog) terms.getView()).onMenuItemSelected(0, pick);
            }
        }
        run(app, 60);
        return app;
    }

    @Test
    public void aStartedTrackRecordsTheFixesAndIsSavedWhenStopped() throws Exception {
        NavBrowser app = start();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NavBrowser.getGpsManager(app).startWithPriority(2);
        run(app, 5);
        shadowOf(lm).simulateGnssStatusStarted();
        shadowOf(lm).simulateGnssStatusFirstFix(1000);

        app.runTrackGui();
        ScreenItem nameDialog = GuiMaster.getDisplay().getCurrent();
        ((MyGetValueDialog) nameDialog).commandAction(MyGetValueDialog.okCommand, nameDialog);
        run(app, 10);
        Track track = NavBrowser.getReplayTrack(app);
        assertTrue(track.getName(), track.getName().endsWith(".trk"));

        // about 39 m apart, one a second: walked faster than the recording distance (30 m), slower than a spike
        double[][] fixes = { { 47.10000, 11.2 }, { 47.10035, 11.2 }, { 47.10070, 11.2 }, { 47.10105, 11.2 } };
        long time = System.currentTimeMillis();
        for (double[] f : fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(f[0]);
            l.setLongitude(f[1]);
            l.setAltitude(700);
            l.setAccuracy(5);
            l.setTime(time += 1000);
            l.setElapsedRealtimeNanos(time * 1000000L);
            Bundle extras = new Bundle();
            extras.putInt("satellites", 7);
            l.setExtras(extras);
            shadowOf(lm).simulateLocation(l);
            run(app, 5);
            Thread.sleep(1500); // the recorder checks the distance at most once a second
        }
        app.stopRecording(); // stop: the track is saved
        run(app, 20);
        File folder = new File(track.getName().substring("file://".length())).getParentFile();
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        Track read = new Track(false, "file://" + folder + "/" + saved[0], false);
        assertEquals(fixes.length, read.getPointCount());
        for (int k = 0; k < fixes.length; k++) {
            assertEquals(fixes[k][0], read.getPoint(k).getLatitude(), 1e-5);
            assertEquals(fixes[k][1], read.getPoint(k).getLongitude(), 1e-5);
        }
    }
}
