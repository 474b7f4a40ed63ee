package javax.microedition.lcdui;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fendelor.apps.navBrowser.MidpRunner;
import fendelor.apps.navBrowser.R;

import unnamed.BitmapImage;
import unnamed.CommandListener;
import unnamed.MenuItem;
import unnamed.ScreenItem;
import unnamed.ScreenManager;
import unnamed.Segment;

@RunWith(MidpRunner.class)
public class ScreenDialogTest {
	/**
	 * c and d set started, e and a clear it; the test checks only that setup leaves it true.
	 */
	public static class TestMidlet extends MIDlet {
		boolean started;

		protected void c() {
			started = true;
		}

		protected void d() {
			started = true;
		}

		protected void e() {
			started = false;
		}

		protected void a(boolean unconditional) {
			started = false;
		}
	}

	/**
	 * Each command adds two entries, the command and then the screen.
	 */
	final ArrayList<Object> chosen = new ArrayList<Object>();
	final CommandListener listener = new CommandListener() {
		public void commandAction(Segment command, ScreenItem screen) {
			chosen.add(command);
			chosen.add(screen);
		}
	};

	@Test
	public void formAndListShowAsDialogsAndSendTheChosenCommand() {
		TestMidlet midlet = Robolectric.buildActivity(TestMidlet.class).setup().get();
		assertTrue(midlet.started);
		ScreenManager manager = ScreenManager.getInstance(midlet);

		Form form = new Form("Neuer Track");
		TextField name = new TextField("Name", "tour1", 32, TextField.ANY);
		ChoiceGroup type = new ChoiceGroup("Typ", ChoiceGroup.EXCLUSIVE, new String[] { "Wandern", "Rad" }, null);
		form.append(name);
		form.append(type);
		Segment ok = new Segment("Ok", 4, 1);
		form.addCommand(ScreenItem.defaultStyle);
		form.addCommand(ok);
		form.setCommandListener(listener);
		manager.setCurrentView(form);
		// setCurrentView's work runs on the main looper; idling it shows the dialog before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(form, MIDlet.b);
		AlertDialog dialog = (AlertDialog) form.getView();
		assertTrue(dialog.isShowing());
		// The selection is changed before the button press and checked after it: pressing keeps
		// the field values.
		type.setSelectedIndex(1, true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button reports ok to the listener along with the form.
		assertSame(ok, chosen.get(0));
		assertSame(form, chosen.get(1));
		assertEquals("tour1", name.getString());
		assertEquals(1, type.getSelectedIndex());

		// Cleared so the list's command lands at index 0 again.
		chosen.clear();
		List list = new List("Karten", List.IMPLICIT);
		list.append("Alpen", null);
		list.append("Jura", null);
		list.setCommandListener(listener);
		manager.setCurrentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(list, MIDlet.b);
		assertTrue(((AlertDialog) list.getView()).isShowing());
		ListView rows = (ListView) List.n(list);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		// A row click on an IMPLICIT list reports List.a, not a command added here, and selects
		// that row.
		assertSame(List.a, chosen.get(0));
		assertSame(list, chosen.get(1));
		assertEquals(1, list.getSelectedIndex());
	}

	/** A row without an icon, drawn into a reused row that showed an icon, shows no icon. */
	@Test
	public void rowWithoutIconInAReusedRowShowsNoIcon() {
		Robolectric.buildActivity(TestMidlet.class).setup();
		List list = new List("Dateien", List.IMPLICIT);
		list.append(new MenuItem("Karten", BitmapImage.create(16, 16), "Ordner"));
		list.append(new MenuItem("notiz.txt", null, "Datei"));
		ListView rows = (ListView) List.n(list);
		View row = rows.getAdapter().getView(0, null, rows);
		// Row 0's view is passed back as the view to reuse, so row 1 is drawn into a row that
		// showed an icon.
		row = rows.getAdapter().getView(1, row, rows);
		assertNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
	}
}
