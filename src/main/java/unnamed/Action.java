package unnamed;

/**
 * A piece of work with a title: run() does it at once on the calling thread, start() on a thread
 * of its own. A failure is reported to the user under the title, over the current screen unless
 * the action was made with onCurrent false.
 */
public abstract class Action implements Runnable {
	private final String title;
	private final boolean onCurrent;
	private Thread thread;

	public Action() {
		this("", true);
	}

	public Action(String title) {
		this(title, true);
	}

	public Action(String title, boolean onCurrent) {
		this.title = title;
		this.onCurrent = onCurrent;
	}

	/**
	 * The work.
	 */
	public abstract void execute() throws Exception;

	public void run() {
		try {
			execute();
		} catch (Throwable t) {
			AppLog.reportFailure(title, t, onCurrent);
		}
	}

	public synchronized void start() {
		// Each start makes a new thread. isRunning and join see only the latest one, while an
		// earlier thread runs on.
		thread = new Thread(this, title);
		thread.start();
	}

	public synchronized boolean isRunning() {
		return thread != null && thread.isAlive();
	}

	/**
	 * Waits until the work started by start() is done.
	 */
	public void join() throws InterruptedException {
		Thread running;
		synchronized (this) {
			// The thread is read under the lock and joined outside it, so start and isRunning are
			// not blocked while waiting. Without a start, join returns at once.
			running = thread;
		}
		if (running != null) {
			running.join();
		}
	}
}
