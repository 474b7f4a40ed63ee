package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A job in three steps: onStart on the thread that hands it over, execute off the UI thread, then
 * onComplete on the UI thread. What execute throws is kept in error for onComplete. run() takes
 * the next step each time it is called: TaskExecutor calls it once on the caller's thread and
 * once on its own thread; start() does the same with a thread of its own. After onComplete the
 * task can be run again.
 */
public abstract class BackgroundTask implements Runnable {
	/**
	 * The steps cycle IDLE, QUEUED (onStart done), RUNNING (execute), FINISHING (onComplete
	 * posted), then IDLE again. A call while RUNNING does nothing.
	 */
	private static final int IDLE = 0;
	private static final int QUEUED = 1;
	private static final int RUNNING = 2;
	private static final int FINISHING = 3;

	private static Handler uiHandler;

	/** What the last execute threw, or null */
	public Throwable error;
	private int state = IDLE;

	/**
	 * The work, off the UI thread.
	 */
	public abstract void execute() throws Exception;

	/**
	 * The step before the work, on the caller's thread; a task with nothing to prepare keeps this
	 * one.
	 */
	public void onStart() {
	}

	/**
	 * The step after the work, on the UI thread. Unless a task handles it, a failure is logged.
	 */
	public void onComplete() {
		if (error != null) {
			Log.e("WHIN", getClass().getName() + " failed", error);
		}
	}

	public void run() {
		int step;
		synchronized (this) {
			// The step is read and advanced under the lock, so two threads never take the same
			// step; the step itself runs outside the lock.
			step = state;
			if (step == IDLE)
				state = QUEUED;
			else if (step == QUEUED)
				state = RUNNING;
			else if (step == FINISHING)
				state = IDLE;
		}
		if (step == IDLE) {
			onStart();
		} else if (step == QUEUED) {
			// Cleared first, so onComplete sees only this run's failure.
			error = null;
			try {
				execute();
			} catch (Throwable t) {
				error = t;
			}
			synchronized (this) {
				// Under one lock: join wakes only once the state is FINISHING, and the post makes
				// the UI thread call run again to take the onComplete step.
				state = FINISHING;
				ui().post(this);
				notifyAll();
			}
		} else if (step == FINISHING) {
			onComplete();
		}
	}

	/**
	 * Runs the task on a thread of its own.
	 */
	public void start() {
		// This call does onStart on the caller's thread; the new thread then finds QUEUED and does
		// execute.
		run();
		new Thread(this, getClass().getName()).start();
	}

	/**
	 * True from the hand-over until the work is done.
	 */
	public synchronized boolean isRunning() {
		return state == QUEUED || state == RUNNING;
	}

	/**
	 * Waits until the work is done (not for onComplete, which needs the UI thread).
	 */
	public synchronized void join() throws InterruptedException {
		while (isRunning()) {
			// wait gives up the lock; the notifyAll after execute wakes it.
			wait();
		}
	}

	/**
	 * Makes the task ready to be run again from the start.
	 */
	public synchronized void reset() {
		state = IDLE;
		error = null;
	}

	private static synchronized Handler ui() {
		// Made once on the main looper and shared by all tasks.
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		return uiHandler;
	}
}
