/*
 * Pauses the app, then either asks whether to update content or, without asking, acts as if Yes
 * had been pressed; both paths end in UpdateAnswerListener.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Asks whether content should be updated from the server and opens map
 * management on confirmation.
 * 
 */

public class ContentUpdateTask implements Runnable {
	final NavBrowser browser;
	final boolean askBeforeUpdate;

	public ContentUpdateTask(NavBrowser browser2, boolean askBeforeUpdate) {
		super();
		this.browser = browser2;
		this.askBeforeUpdate = askBeforeUpdate;
	}

	public void run() {
		AppHolder.getApp().pause();
		final CommandListener answerListener = new UpdateAnswerListener(
				this);
		if (askBeforeUpdate) {
			Dialogs.showYesNoAlert("Frage",
					"Inhalte wurden am Server aktualisiert und k\u00f6nnen ohne lokale Aktualisierung nicht mehr verwendet werden.\nIm Anschluss an die Aktualisierung wird die Liste der Karten angezeigt, um dich \u00fcber neu hinzugekommene/ge\u00e4nderte Karten zu informieren.\n\nJetzt aktualisieren?",
					answerListener);
		} else {
			// Calling the listener directly with the Yes button skips the dialog but takes the
			// same path as a confirmed answer; the listener does not use the null display.
			answerListener.commandAction(Dialogs.btnYes, null);
		}
	}
}
