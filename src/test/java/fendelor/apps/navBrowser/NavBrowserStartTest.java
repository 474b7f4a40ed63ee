package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Form;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import fendelor.gui.LayerCanvas;
import fendelor.gui.Painter;
import stubs.StandInServer;
import unnamed.GuiMaster;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.Settings2;

/**
 * The start: splash, terms of use on the first run, then the main map screen, with the stand-in server
 * as the map server. The screen is written to target/navbrowser-start.png (the README's start command),
 * and with MENU open to target/navbrowser-menu.png.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavBrowserStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstStartShowsTheTermsAndAfterConsentTheMap() throws Exception {
        StandInServer server = new StandInServer(folder.getRoot());
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // 2 GB free of 4 GB
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        // The server is set right after setup, before the rounds carry the start further.
        Settings2.getInstance().set("server", server.url());
        AppStart.run(app, 30);

        ScreenItem terms = GuiMaster.getDisplay().getCurrent();
        assertEquals("Nutzungsbedingungen", ((Form) terms).getTitle());
        assertTrue(contrast((Dialog) terms.getView(), ((Form) terms).a(0).getView()) > 128); // the terms text reads clearly
        // "Optionen" opens the menu of the two commands; the user picks "Zustimmen".
        Segment agree = null;
        for (Object c : Form.d((Form) terms)) {
            if ("Zustimmen".equals(c.toString())) agree = (Segment) c;
        }
        RoboMenuItem pick = new RoboMenuItem();
        pick.setTitle(agree);
        ((Dialog) terms.getView()).onMenuItemSelected(0, pick);
        AppStart.closeMapList(app); // the first start opens Karten; the user goes back to the map
        AppStart.run(app, 60);

        assertSame(NavBrowser.getMapScreen(app).getCanvas(), GuiMaster.getDisplay().getCurrent());
        assertTrue(NavBrowser.getMapScreen(app).getCanvas().containsLayer(NavBrowser.getMapScreen(app)));
        String info = NavBrowser.getStorageDir(app).getAppPath() + "navbr.info";
        // The path is the failure message.
        assertTrue(info, new FileConnection(info, false).m());

        picture(app, "navbrowser-start.png");
        LayerCanvas map = GuiMaster.getInstance().canvas; // a tap on MENU in the corner opens the menu bar and the toolbar
        // Both calls use the same point, 20 px inside the bottom-right corner.
        map.handlePointerPress(map.getWidth() - 20, map.getHeight() - 20);
        map.c(map.getWidth() - 20, map.getHeight() - 20);
        AppStart.run(app, 10);
        assertTrue(NavBrowser.getMapScreen(app).getMenuBar().hasActiveItem()); // MENU with its list
        picture(app, "navbrowser-menu.png");
        server.stop();
    }

    /** The largest difference in brightness between the pixels of view, drawn in its dialog. */
    private static int contrast(Dialog dialog, View view) {
        View window = dialog.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int min = 255, max = 0;
        // The loops are clipped to the bitmap, so a view partly outside the window is measured
        // only where it is drawn.
        for (int y = Math.max(at[1], 0); y < Math.min(at[1] + view.getHeight(), shot.getHeight()); y++) {
            for (int x = Math.max(at[0], 0); x < Math.min(at[0] + view.getWidth(), shot.getWidth()); x++) {
                // Brightness is the mean of red, green and blue, from 0 to 255: white gives 255
                // and black gives 0.
                int p = shot.getPixel(x, y), b = (((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255)) / 3;
                min = Math.min(min, b);
                max = Math.max(max, b);
            }
        }
        // 0 means one flat colour; the test wants more than 128.
        return max - min;
    }

    private static void picture(NavBrowser app, String name) throws Exception {
        View decor = app.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        drawSurfaces(decor, canvas); // the map's SurfaceView lies behind the window, which the decor view leaves out
        android.graphics.drawable.Drawable background = decor.getBackground();
        // The background is removed while drawing so it does not cover the surfaces drawn first,
        // then restored.
        decor.setBackground(null);
        decor.draw(canvas);
        decor.setBackground(background);
        // The file goes into target relative to the working directory, and that folder must exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void drawSurfaces(View view, Canvas canvas) {
        // A Painter is drawn into its own bitmap at its window position, and its children are not
        // searched.
        if (view instanceof Painter) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Bitmap surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(surface));
            canvas.drawBitmap(surface, at[0], at[1], null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }
}
