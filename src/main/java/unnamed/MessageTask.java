package unnamed;

/**
 * Delivers one message to its listener when run, on the GUI thread or on an executor.
 */
public class MessageTask implements Runnable {
	final MessageListener listener;
	final Object message;

	public MessageTask(MessageListener listener, Object message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public void run() {
		// The task keeps no state, so each run delivers the same message again.
		listener.handleMessage(message);
	}
}
