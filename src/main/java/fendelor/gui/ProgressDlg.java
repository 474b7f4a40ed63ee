package fendelor.gui;

/**
 * Holder of the progress dialog shown while a job runs; at shutdown the instance is dropped so
 * that a restarted app builds a new one.
 */
public class ProgressDlg {

	private static ProgressDlg instance;

	/**
	 * Dropping the instance makes the next run build a new dialog.
	 */
	public static void clearInstance() {
		instance = null;
	}
}
