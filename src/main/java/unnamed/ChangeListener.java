package unnamed;

/**
 * Told that the state it listens to (GPS status, statistics) has changed.
 */
public interface ChangeListener {
	/**
	 * No details are passed; the listener reads the new state itself.
	 */
	void onChanged();
}
