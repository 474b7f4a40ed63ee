/*
 * Shows one ScreenItem at a time on the MIDlet activity and wraps wake locks, vibration and
 * display size. setCurrentView stores the item and runs run on the UI thread. run first drops a
 * differing item held in MIDlet.b, then acts by kind. Activities are left alone. LayeredScreen
 * views are queued into a DisplayLayout content view. Other views become the content view. Dialog
 * views are stored in MIDlet.b and shown with showDialog(0). Size class and font scale are fixed
 * once, in the constructor.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DisplayLayout;
import javax.microedition.midlet.MIDlet;

/**
 * ScreenManager switches the shown ScreenItem and handles wake locks,
 * vibration and screen size.
 */
public class ScreenManager implements Runnable {
	public ScreenItem dialogView;
	ScreenItem currentView;
	public View contentView;
	public boolean suppressDialog;

	/**
	 * getInstance replaces this whenever a different MIDlet asks, so only the latest activity's
	 * manager is kept.
	 */
	public static ScreenManager instance;
	public Thread uiThread = Thread.currentThread();
	public int sizeClass;
	public Display display;
	PowerManager powerManager;
	Activity activity;
	PowerManager.WakeLock dimLock, brightLock;
	public Toast toast;
	Vibrator vibrator;

	ScreenManager(MIDlet midlet) {
		this.activity = midlet;
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);    		
		dimLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimTag");
		brightLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BrightTag");
		// Without reference counting, one release frees a lock however many times acquire ran, so
		// setWakeLock may acquire repeatedly.
		dimLock.setReferenceCounted(false);
		brightLock.setReferenceCounted(false);
		DisplayMetrics dm = midlet.getResources().getDisplayMetrics();
		float scale = dm.density;

		// size class: 1 small, 2 medium, 3 large, 4 extra large
		int screenHeight = display.getHeight() > display.getWidth() ? display.getHeight() : display.getWidth(); 
		// Uses the longer display side. Example: 480x800 gives 800, which is not under 400 or 600,
		// and class 4 needs density above 1.7 with more than 900. So it is class 3 with font scale
		// 2. 1080x1920 at density 3 gives class 4.
		if (screenHeight < 400) {	   
			sizeClass = 1;    			
		}
		else if (screenHeight < 600) {
			sizeClass = 2;    			
		}
		else if (scale > 1.7f && screenHeight > 900) {
			sizeClass = 4;
			FontPaint.setSizeScale(3);
		} else { 
			sizeClass = 3;
			FontPaint.setSizeScale(2);
		}
	}

	public static ScreenManager getInstance(MIDlet midlet) {
		if (!(instance != null && instance.activity == midlet)) {
			instance = new ScreenManager(midlet);				
		}
		return instance;
	}

	public int mapColor(int color) {
		switch (color) {
		case 1:
			return 0xffffff;
		case 2:
			return 0x1000000;
		default:
			return 0;
		}
	}

	public ScreenItem getActiveView() {
		if (MIDlet.b != null) {
			return MIDlet.b;
		}
		View v = activity.getCurrentFocus();
		return (v instanceof ScreenItem) ? (ScreenItem) v : null; 
	}

	public void setCurrentView(ScreenItem view) {
		currentView = view;
		// Off the UI thread the switch is queued. On it, run completes before this method returns.
		if (uiThread != Thread.currentThread()) {
			activity.runOnUiThread(this);				
		} else {
			run();
		}
	}
	
	@Override
	public void run() {			
		if (instance == null) {
			return;
		}
		// The one view this run shows: setCurrentView may write the field meanwhile from another thread.
		ScreenItem currentView = this.currentView;
		
		if (dialogView == currentView) {			
			dialogView = null;
		}

		// A different item in MIDlet.b gets onHide, dialog 0 is removed and the field is cleared
		// before anything new is shown.
		if (MIDlet.b != null && MIDlet.b != currentView) {
			MIDlet.b.onHide();
			activity.removeDialog(0);
			MIDlet.b = null;
		}

		Object view = currentView != null ? currentView.getView() : null;

		if (currentView instanceof Activity) {
			// activities show themselves
		} else if (currentView instanceof LayeredScreen) {
			if (activity.getCurrentFocus() != view) {
				if (contentView instanceof DisplayLayout) {
					((DisplayLayout) contentView).queueAdd(view);
					((View) view).requestFocus();
				}
			}
		} else if (currentView instanceof View) {			
			if (activity.getCurrentFocus() != view) {
				
				View v = (View) view;
				if (v instanceof Canvas) {
					// For a Canvas, the result of d() becomes the content view, while focus still
					// goes to the canvas itself.
					v = ((Canvas) v).d();
				}
				
				if (contentView != v) {
					activity.setContentView(v);
					contentView = v;
				}
				
				((View) view).requestFocus();
			}
		} else if (!suppressDialog && view instanceof Dialog) {
			if (MIDlet.b != currentView) {
				MIDlet.b = currentView;
			}
			
			if (MIDlet.b != null) {				
				boolean b = MIDlet.b.isShown();
			
				// A dialog already showing only has its canvas view invalidated. Otherwise the
				// activity is asked for dialog 0.
				if (b) {
					Object dialogView = MIDlet.b.getCanvasView();

					if (dialogView != null) {						
						((View) dialogView).invalidate();
					}
				} else {
					activity.showDialog(0);			
				}
			}
		}
	}

	public void showAlert(Alert alert, ScreenItem view) {
		setCurrentView((ScreenItem) alert);
		dialogView = view;
	}

	/** Recycles the image's bitmap later, on the UI thread. */
	public void scheduleRecycle(BitmapImage image) {
		activity.runOnUiThread(image);
	}

	public void handleEvent(Item item) {		
	}

	/**
	 * Run given runnable on UI thread.
	 */
	public void runOnUiThread(Runnable r) {		
		activity.runOnUiThread(r);
	}

	/**
	 * Mode 0 frees both locks, 1 keeps only the dim lock and 2 keeps only the bright lock. Other
	 * modes change nothing. Every mode returns true.
	 */
	public boolean setWakeLock(int mode) {
		switch (mode) {
		case 0:
			if (dimLock.isHeld()) {
				dimLock.release();
			}
			if (brightLock.isHeld()) {
				brightLock.release();				
			}
			break;
		
		case 1:
			if (brightLock.isHeld()) {
				brightLock.release();
			}
			dimLock.acquire();
			break;
			
		case 2:
			if (dimLock.isHeld()) {
				dimLock.release();
			}
			brightLock.acquire();
			break;
		}

		return true;
	}

	public boolean vibrate(int millis) {
		vibrator.vibrate(millis);
		return true;
	}

	public int getScreenWidth(int height) {		
		return display.getWidth();
	}

	public int getScreenHeight(int width) {
		return display.getHeight();		
	}
}
