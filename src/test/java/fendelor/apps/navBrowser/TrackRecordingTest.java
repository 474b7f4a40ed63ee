package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.gui.MyGetValueDialog;
import unnamed.ChoiceList;
import unnamed.GuiMaster;
import unnamed.MapLayer;
import unnamed.ScreenItem;
import unnamed.Track;

/** "Start Track" with a name, GPS fixes from the internal receiver recorded into it, then "Stop Track": the track is saved as .trk and the button is "Start Track" again. */
@RunWith(MidpRunner.class)
public class TrackRecordingTest {
    @After
    public void tearDown() throws Exception {
        // Exits the app and drops navbr.info, so each test starts afresh.
        AppStart.stop();
    }

    /** The internal GPS of the app, connected as the GPS menu's "Verbinden" does, with its first fix. */
    public static void startGps(NavBrowser app) throws InterruptedException {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Priority 2 is what the GPS menu's "Verbinden" uses.
        NavBrowser.getGpsManager(app).startWithPriority(2);
        AppStart.run(app, 5);
        // The GNSS start and first fix are sent only after the manager has had a few rounds.
        shadowOf(lm).simulateGnssStatusStarted();
        shadowOf(lm).simulateGnssStatusFirstFix(1000);
    }

    /** Walks the fixes (lat, lon) at 700 m, one a second. */
    public static void walk(NavBrowser app, double[][] fixes) throws InterruptedException {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long time = System.currentTimeMillis();
        for (double[] f : fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(f[0]);
            l.setLongitude(f[1]);
            l.setAltitude(700);
            l.setAccuracy(5);
            // Each fix is one second after the one before: start + 1000, + 2000 and so on.
            l.setTime(time += 1000);
            // Elapsed realtime follows the same clock, in nanoseconds.
            l.setElapsedRealtimeNanos(time * 1000000L);
            Bundle extras = new Bundle();
            // The satellite count goes in the "satellites" extra.
            extras.putInt("satellites", 7);
            l.setExtras(extras);
            shadowOf(lm).simulateLocation(l);
            AppStart.run(app, 5);
            Thread.sleep(1500); // the recorder checks the distance at most once a second
        }
    }

    /** The track menu row "Start Track" and the name dialog's Ok: the track recorded into. */
    private static Track startTrack(NavBrowser app) throws InterruptedException {
        NavBrowser.getMapScreen(app).onAction("Start Track");
        ScreenItem nameDialog = GuiMaster.getDisplay().getCurrent();
        ((MyGetValueDialog) nameDialog).commandAction(MyGetValueDialog.okCommand, nameDialog);
        AppStart.run(app, 10);
        // This is the track being recorded into.
        return NavBrowser.getReplayTrack(app);
    }

    @Test
    public void aStartedTrackRecordsTheFixesAndIsSavedWhenStopped() throws Exception {
        NavBrowser app = AppStart.start().get();
        startGps(app);
        MapLayer screen = NavBrowser.getMapScreen(app);
        ChoiceList menu = (ChoiceList) screen.getMenuBar().getTrackItem().getAttached();

        Track track = startTrack(app);
        assertTrue(track.getName(), track.getName().endsWith(".trk"));
        assertNotNull(menu.findItem("Stop Track"));
        // While recording, resuming is not offered.
        assertFalse(menu.findItem("Track fortsetzen").enabled);

        // about 39 m apart: walked faster than the recording distance (30 m), slower than a spike
        double[][] fixes = { { 47.10000, 11.2 }, { 47.10035, 11.2 }, { 47.10070, 11.2 }, { 47.10105, 11.2 } };
        walk(app, fixes);
        screen.onAction("Stop Track"); // the track is saved, the button is given back
        AppStart.run(app, 20);
        assertNotNull(menu.findItem("Start Track"));
        assertTrue(menu.findItem("Track fortsetzen").enabled);
        File folder = new File(track.getName().substring("file://".length())).getParentFile();
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        Track read = new Track(false, "file://" + folder + "/" + saved[0], false);
        // Every walked fix must become a point, none dropped as too close or as a spike.
        assertEquals(fixes.length, read.getPointCount());
        for (int k = 0; k < fixes.length; k++) {
            // 1e-5 degrees of latitude is about 1.1 m.
            assertEquals(fixes[k][0], read.getPoint(k).getLatitude(), 1e-5);
            assertEquals(fixes[k][1], read.getPoint(k).getLongitude(), 1e-5);
        }
    }

    @Test
    public void startAfterStopResumesTheRecordingUntilTheNextStop() throws Exception {
        NavBrowser app = AppStart.start().get();
        startGps(app);
        MapLayer screen = NavBrowser.getMapScreen(app);
        ChoiceList menu = (ChoiceList) screen.getMenuBar().getTrackItem().getAttached();
        Track track = startTrack(app);
        double[][] fixes = { { 47.10000, 11.2 }, { 47.10035, 11.2 }, { 47.10070, 11.2 }, { 47.10105, 11.2 } };
        // Two fixes are walked before the stop and two after it; the file must hold all four in
        // order.
        walk(app, new double[][] { fixes[0], fixes[1] });
        screen.onAction("Stop Track");
        AppStart.run(app, 20);

        screen.onAction("Start Track"); // resumes the paused recording
        AppStart.run(app, 10);
        assertNotNull(menu.findItem("Stop Track"));
        assertFalse(menu.findItem("Track fortsetzen").enabled);
        walk(app, new double[][] { fixes[2], fixes[3] });
        screen.onAction("Stop Track");
        AppStart.run(app, 20);
        assertNotNull(menu.findItem("Start Track"));
        // The track is read under the same name because resuming writes into the same file.
        Track read = new Track(false, track.getName(), false);
        assertEquals(fixes.length, read.getPointCount());
        for (int k = 0; k < fixes.length; k++) {
            assertEquals(fixes[k][0], read.getPoint(k).getLatitude(), 1e-5);
        }
        new File(track.getName().substring("file://".length())).delete(); // the next start resumes no recording
    }
}
