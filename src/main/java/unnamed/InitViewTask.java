/*
 * Prepares and starts the native 3D map: execute creates the timer and loads the native library
 * when no native map exists, then onComplete builds the view at the current size when execute
 * raised no error.
 */
package unnamed;

import java.util.Timer;

class InitViewTask extends BackgroundTask {
	final Map3DView owner;
	InitViewTask(Map3DView owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		if(owner.nativeMap == null){
			owner.timer = new Timer();
			System.loadLibrary("map3d");
		}
	}

	@Override
	public void onComplete() {
		if(error == null) {
			try {
				owner.initView(owner.getWidth(), owner.getHeight());
				owner.removeFromCanvas();
			}
			catch (Exception e) {
				// A failed setup marks the view invalid and logs the cause rather than letting the
				// exception escape.
				owner.viewValid = false;
				AppLog.logErrorWithCause("createNewView"
						, e);
			}
		}
		else {
			AppLog.logFailure("Error!"
					, error);
			return;
		}
	}
}
