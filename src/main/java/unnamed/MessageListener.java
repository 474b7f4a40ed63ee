package unnamed;

/**
 * Handles a message (an Integer code) that a MessageTask delivers on the thread it runs on.
 */
public interface MessageListener {
	/**
	 * Called once per run of a MessageTask, with the message as it was given.
	 */
	void handleMessage(Object message);
}
