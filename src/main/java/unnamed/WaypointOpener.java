package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * Opens the document of a waypoint or a tour (the "doc=" of a track point, the "doc" of a tour):
 * a form with the category icon and name and the text of the document. A plugin registers one
 * action that the form offers as a command; tour search registers the way back to its result list.
 */
public class WaypointOpener implements CommandListener {
	/**
	 * The form offers this command only while a callback is registered; commandAction tells it
	 * apart by identity.
	 */
	private static final Segment actionCommand = new Segment("Suchergebnis", 8, 2);

	/**
	 * These fields are static, so one registration serves every opened form, and a later register
	 * replaces it.
	 */
	private static Callback callback;
	private static Object callbackData;

	// the screen shown before the document, restored by the back command
	private final ScreenItem previous;

	private WaypointOpener(ScreenItem previous) {
		this.previous = previous;
	}

	public static void register(Callback action, Object data) {
		callback = action;
		callbackData = data;
	}

	/**
	 * position tells where the point lies on the map view (1 middle, 2 upper half, 0 none); the
	 * form covers the whole screen, so it does not depend on it. Documents inside a ".pk" tour
	 * are read from the archive.
	 */
	public static void open(String path, int position, BitmapImage icon, String title) throws IOException {
		// Paths inside a .pk archive, in either case, open with mode 2 | 4; all others open with
		// 0.
		int mode = (path.indexOf(".pk/") != -1) || (path.indexOf(".PK/") != -1) ? 2 | 4 : 0;
		InputStream in = PackArchive.open(path, null, mode);
		// A missing document ends in IOException before any form is built.
		if (in == null)
			throw new IOException("Dokument nicht gefunden: " + path);
		StringBuffer text = new StringBuffer();
		LineReader reader = new LineReader(in);
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				text.append(line).append("\n");
		} finally {
			// The reader is closed even when reading fails.
			reader.close();
		}

		Form form = new Form(title != null && title.length() > 0 ? title : "Dokument");
		if (icon != null)
			form.a((Item) new ImageItem(null, icon, 1, title));
		form.a((Item) new StringItem(null, text.toString()));
		form.a(GuiMaster.backCommand);
		if (callback != null)
			form.a(actionCommand);
		// The listener keeps the screen that is current now, so back returns to it.
		form.setCommandListener(new WaypointOpener(GuiMaster.getDisplay().getCurrent()));
		GuiMaster.getDisplay().setCurrent(form);
	}

	public void commandAction(Segment command, ScreenItem screen) {
		// Every other command, back included, returns to the previous screen if there is one.
		if (command == actionCommand && callback != null)
			callback.onAction(callbackData);
		else if (previous != null)
			GuiMaster.getDisplay().setCurrent(previous);
	}
}
