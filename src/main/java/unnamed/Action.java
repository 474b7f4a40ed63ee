package unnamed;

/**
 * A background task with a title: a failure of its work is reported to the user under that
 * title, over the current screen unless the task was made with onCurrent false.
 */
public abstract class Action extends BackgroundTask {
	private final String title;
	private final boolean onCurrent;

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

	public void onComplete() {
		if (error != null) {
			AppLog.reportFailure(title, error, onCurrent);
		}
	}
}
