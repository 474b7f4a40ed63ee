package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import javax.microedition.lcdui.Form;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.GuiMaster;
import unnamed.ScreenItem;
import unnamed.Segment;

/** Starts NavBrowser as NavBrowserStartTest does, agreeing to the terms when they are shown. */
public final class AppStart {
    /**
     * This is the controller of the last started app; stop clears it.
     */
    private static ActivityController<NavBrowser> current;

    private AppStart() {
    }

    /**
     * Exits the app the test started, with the GPS saved as not connected, and drops navbr.info, so
     * the next test starts afresh.
     */
    public static void stop() throws Exception {
        if (current == null) return;
        // The path is taken from the activity before the exit.
        String info = NavBrowser.getStorageDir(current.get()).getAppPath() + "navbr.info";
        if (!current.get().isDestroyed()) {
            // The GPS is stopped first, so the exit saves it as not connected.
            if (NavBrowser.getGpsManager(current.get()) != null) NavBrowser.getGpsManager(current.get()).stop();
            exit(current);
        }
        // The path is a URI string, and File(URI) needs an absolute file: URI.
        new java.io.File(new java.net.URI(info)).delete();
        current = null;
    }

    public static void run(NavBrowser app, int rounds) throws InterruptedException {
        View decor = app.getWindow().getDecorView();
        for (int i = 0; i < rounds; i++) {
            // Each round draws the window into a 480 x 800 bitmap, runs the main looper's pending
            // tasks and gives other threads 20 ms.
            decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The start up to the end of the splash (the terms on a first start). */
    public static NavBrowser splash() throws InterruptedException {
        // Storage on "/" reports 2 GB free of 4 GB, the same figures NavBrowserStartTest uses.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        current = Robolectric.buildActivity(NavBrowser.class).setup();
        run(current.get(), 30);
        return current.get();
    }

    public static ActivityController<NavBrowser> start() throws InterruptedException {
        NavBrowser app = splash();
        ActivityController<NavBrowser> c = current;
        ScreenItem terms = GuiMaster.getDisplay().getCurrent();
        // Only a first start shows the terms; a later one goes straight to the rounds.
        if (terms instanceof Form && "Nutzungsbedingungen".equals(((Form) terms).getTitle())) {
            Segment agree = null;
            // The agree command is found by its text among the form's commands.
            for (Object o : Form.d((Form) terms)) {
                if ("Zustimmen".equals(o.toString())) agree = (Segment) o;
            }
            RoboMenuItem pick = new RoboMenuItem();
            pick.setTitle(agree);
            ((Dialog) terms.getView()).onMenuItemSelected(0, pick);
            closeMapList(app);
        }
        run(app, 60);
        return c;
    }

    /** The Exit menu item: the session is saved, the activity finishes and is destroyed. */
    public static void exit(ActivityController<NavBrowser> c) throws InterruptedException {
        NavBrowser app = c.get();
        // The loop waits up to 100 rounds for finishing, then drives the lifecycle to destroyed
        // either way.
        app.setBusy(true);
        for (int i = 0; i < 100 && !app.isFinishing(); i++) {
            run(app, 1);
        }
        c.pause().stop().destroy();
        run(app, 5);
    }

    /** Runs the app until done holds (250 rounds at most) and asserts that it does. */
    public static void await(NavBrowser app, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop stops early once done holds; the assert then checks it one last time.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) run(app, 1);
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** The Karten list that the first start opens after the terms: the user closes it with its back command. */
    public static void closeMapList(NavBrowser app) throws InterruptedException {
        await(app, () -> GuiMaster.getDisplay().getCurrent() instanceof fendelor.map.MapManagementDialog);
        fendelor.map.MapManagementDialog list = (fendelor.map.MapManagementDialog) GuiMaster.getDisplay().getCurrent();
        // The list's back command is given as the user would give it.
        list.commandAction(GuiMaster.backCommand, list);
    }
}
