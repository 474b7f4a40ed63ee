package unnamed;

/**
 * A POI job of the manager: when run (by TaskExecutor or posted to the UI thread) it hands its
 * parameters, the action code first, to the manager's onAction.
 */
class PoiAction implements Runnable {
	/**
	 * Both fields are fixed at construction, so a posted job runs with the parameters it was made
	 * with.
	 */
	final Callback manager;
	final Object params;

	PoiAction(Callback manager, Object params) {
		this.manager = manager;
		this.params = params;
	}

	@Override
	public void run() {
		manager.onAction(params);
	}
}
