/*
 * Returns to the canvas for any answer, and opens map management for the task's browser only when
 * Yes was chosen.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Result of update question dialog
 * 
 */
class UpdateAnswerListener implements CommandListener {

	final ContentUpdateTask task;

	UpdateAnswerListener(ContentUpdateTask task) {
		this.task = task;
	}

	@Override
	public void commandAction(Segment command, ScreenItem display) {
		GuiMaster.showCanvas();
		if (command == Dialogs.btnYes) {
			NavBrowser
					.openMapManagementFor(task.browser, true, true);
		}
	}

}
