package javax.microedition.midlet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import unnamed.ScreenItem;

/**
 * The MIDlet on Android: the activity's lifecycle drives the MIDP start, pause, resume and destroy
 * calls of the subclass. Form, List and Alert screens are shown as the activity's dialog 0.
 */
public abstract class MIDlet extends Activity {
	/** The running MIDlet, the application's context. */
	public static MIDlet a;
	/** The screen shown as dialog 0. */
	public static ScreenItem b;

	private boolean started;
	private boolean destroyed;

	public static MIDlet a() {
		return a;
	}

	public static Context getContext() {
		return a;
	}

	public static boolean isMultiTouchSupported() {
		// This is false before any MIDlet has been created.
		return a != null && a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	/**
	 * Tells whether the processor description can be read (the vfp probe reads it).
	 */
	public static boolean e_() {
		// This is true when the file exists and can be read. The file is not opened.
		return new java.io.File("/proc/cpuinfo").canRead();
	}

	/** startApp, called on the first onCreate */
	protected abstract void c();

	/** resumeApp */
	protected abstract void d();

	/** pauseApp */
	protected abstract void e();

	/** destroyApp */
	protected abstract void a(boolean unconditional);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a is set before startApp, so the screens it builds find their context through
		// getContext.
		a = this;
		// startApp runs only on the first onCreate of this instance.
		if (!started) {
			started = true;
			c();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a is set again on resume, so getContext points at the activity in front.
		a = this;
		d();
	}

	@Override
	protected void onPause() {
		// pauseApp runs before the activity's own pause.
		e();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// destroyApp(true) runs at most once, and never after d_.
		if (!destroyed) {
			destroyed = true;
			a(true);
		}
		super.onDestroy();
	}

	/** notifyDestroyed: the MIDlet has ended, the activity finishes. */
	public final void d_() {
		// This is marked before finish, so the onDestroy that follows does not call destroyApp.
		destroyed = true;
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0 && b != null) {
			// Dialog 0 is the view of b. Any other id, or a null b, is left to Activity.
			return (Dialog) b.getView();
		}
		return super.onCreateDialog(id);
	}

	/** The application property of that name (meta-data of the application), or null. */
	public String a(String key) {
		return getAppProperty(key);
	}

	public String getAppProperty(String key) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A missing key or missing meta-data gives null. Other value types come back through
			// toString.
			Object value = info.metaData != null ? info.metaData.get(key) : null;
			return value != null ? value.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Opens the URL with the application that handles it. Returns false: the MIDlet need not exit
	 * first.
	 */
	public boolean platformRequest(String url) {
		// startActivity throws ActivityNotFoundException when no application handles the URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	public boolean c_(String url) {
		return platformRequest(url);
	}

	/** Touch feedback when a button or menu item of the map screen is hit. */
	public static void b() {
		if (a != null)
			a.getWindow().getDecorView().performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
	}
}
