package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timer: start() calls onTick once the delay (in seconds) has passed, unless stop()
 * comes first; starting again restarts the count. A change it is told of restarts it too.
 */
public abstract class InputListener implements ChangeListener {
	private static Timer timer;

	private int delay;
	private TimerTask pending;

	public InputListener(int delay) {
		this.delay = delay;
	}

	protected abstract void onTick();

	public synchronized void start() {
		stop();
		pending = new TimerTask() {
			public void run() {
				synchronized (InputListener.this) {
					// A task that was stopped or replaced after it began running finds pending
					// changed and quits, so only the latest start ticks.
					if (pending != this) {
						return;
					}
					pending = null;
				}
				// onTick runs outside the lock on the shared timer thread, so it may call start or
				// stop itself.
				onTick();
			}
		};
		// Seconds to milliseconds in long, so a large delay cannot overflow int.
		timer().schedule(pending, delay * 1000L);
	}

	public synchronized void stop() {
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}

	public synchronized boolean isScheduled() {
		return pending != null;
	}

	public synchronized void setDelay(int delay) {
		this.delay = delay;
	}

	public void onChanged() {
		start();
	}

	private static synchronized Timer timer() {
		if (timer == null) {
			// A daemon thread shared by all instances; it does not keep the VM alive.
			timer = new Timer("InputListener", true);
		}
		return timer;
	}
}
