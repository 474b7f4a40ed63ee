package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.AppHolder;

/** For the tests of the online jobs: the program started as in NavBrowserStartTest, up to the end of the splash. */
public class StartedApp {
    public static NavBrowser splash() throws InterruptedException {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // 2 GB free of 4 GB
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        // Robolectric draws nothing by itself; the splash goes on from its first paint.
        for (int i = 0; i < 100 && AppHolder.getApp() != app; i++) {
            app.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return app;
    }
}
