/*
 * Drives the file explorer through its menu commands in a temp folder holding a.txt and c.txt, and
 * checks the files on disk after each step. idle draws the window and drains the main looper, and
 * waitFor repeats that until a condition holds. menu waits for the reloaded list with a given row
 * count, and command selects a row by URL suffix before it fires a labelled command. Row counts
 * include one row beyond the folder's entries, as the empty new folder shows 1. enter fills the
 * current value dialog's text field and confirms it.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.NavBrowser;
import unnamed.Dialogs;
import unnamed.FileDialogList;
import unnamed.FileEntry;
import unnamed.GuiMaster;
import unnamed.Segment;

/** The file explorer: new folder, rename, copy and cut with paste, delete, as the menu commands reach them. */
@RunWith(MidpRunner.class)
public class FileDialogTest {
    private NavBrowser app;
    private FileDialog dialog;

    private void idle() throws InterruptedException {
        View decor = app.getWindow().getDecorView();
        // Drawing the window into an offscreen 480×800 bitmap makes the views lay out and render,
        // and the sleep gives background threads time between rounds.
        decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // This allows at most 250 rounds of at least 20 ms each, so about five seconds, before the
        // final assertion fails.
        for (int i = 0; i < 250 && !done.call(); i++) idle();
        assertTrue(done.call());
    }

    /** Waits for the reloaded menu with that many rows to be shown. */
    private FileDialogList menu(final int rows) throws Exception {
        waitFor(() -> GuiMaster.getDisplay().getCurrent() == FileDialog.getMenu(dialog)
                && FileDialog.getMenu(dialog).size() == rows);
        return FileDialog.getMenu(dialog);
    }

    /** Selects the row whose entry URL ends with name (none when null) and gives the command of that label. */
    private void command(FileDialogList menu, String name, String label) {
        for (int i = 0; i < menu.size(); i++) {
            // Every matching row is selected in turn; with a null name no row is, as in the empty
            // folder.
            if (name != null && ((FileEntry) menu.getItemData(i)).url.endsWith(name)) menu.setSelectedIndex(i, true);
        }
        for (Object c : List.d(menu)) {
            if (label.equals(c.toString())) { dialog.commandAction((Segment) c, menu); return; }
        }
        // This is reached when no command carries the label, which is how "Auswahl" is given.
        dialog.commandAction(List.j(menu), menu); // the select command "Auswahl"
    }

    private void enter(String text) {
        MyGetValueDialog input = (MyGetValueDialog) GuiMaster.getDisplay().getCurrent();
        ((TextField) input.a(0)).setString(text);
        input.commandAction(MyGetValueDialog.okCommand, input);
    }

    @Test
    public void newFolderRenameCopyCutPasteAndDelete() throws Exception {
        // Gives the root 2^20 blocks with 2^19 free and available, so the explorer sees free
        // space.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        app = Robolectric.buildActivity(NavBrowser.class).setup().get();
        for (int i = 0; i < 30; i++) idle();
        final File dir = Files.createTempDirectory("explorer").toFile();
        Files.write(new File(dir, "a.txt").toPath(), "A".getBytes("UTF-8"));
        Files.write(new File(dir, "c.txt").toPath(), "C".getBytes("UTF-8"));
        // onFileSelected and goUp are left empty, because the test looks only at the menu and the
        // disk.
        dialog = new FileDialog("Explorer", "file://" + dir.getAbsolutePath() + "/", 0x1F, null, null) {
            public void onFileSelected(String file) {}
            public void goUp() {}
        };
        dialog.show();

        command(menu(3), "a.txt", "Neuer Ordner");
        enter("sub");
        command(menu(4), "a.txt", "Umbenennen");
        enter("b.txt");
        // Renaming a.txt to b.txt leaves no a.txt, which is checked once the list shows four rows
        // again; b.txt is then marked for copying.
        command(menu(4), "b.txt", "Kopieren");
        assertTrue(new File(dir, "sub").isDirectory());
        assertFalse(new File(dir, "a.txt").exists());

        command(menu(4), "sub/", "Auswahl");
        // Pasting the copy into sub gives its list two rows.
        command(menu(1), null, "Einfügen"); // the empty folder: no row tapped
        command(menu(2), "/", "Auswahl"); // ".." back up
        command(menu(4), "c.txt", "Ausschneiden");
        command(menu(4), "sub/", "Auswahl");
        // c.txt was cut, so after pasting it exists only in sub, while b.txt stays at the top
        // because it was copied.
        command(menu(2), "/", "Einfügen");
        FileDialogList sub = menu(3);
        assertEquals("A", new String(Files.readAllBytes(new File(dir, "sub/b.txt").toPath()), "UTF-8"));
        assertEquals("C", new String(Files.readAllBytes(new File(dir, "sub/c.txt").toPath()), "UTF-8"));
        assertTrue(new File(dir, "b.txt").exists());
        assertFalse(new File(dir, "c.txt").exists());

        command(sub, "c.txt", "Löschen");
        idle();
        Alert ask = (Alert) MIDlet.b; // the question shown as the dialog
        // Answering Yes to the delete question makes the list of sub drop back to two rows.
        Alert.c(ask).commandAction(Dialogs.btnYes, ask);
        menu(2);
        assertFalse(new File(dir, "sub/c.txt").exists());
    }
}
