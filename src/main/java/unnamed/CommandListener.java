package unnamed;

/**
 * Receives the command chosen on a screen (MIDP CommandListener).
 */
public interface CommandListener {
	/**
	 * command is the chosen Segment, screen the ScreenItem it was chosen on.
	 */
	void commandAction(Segment command, ScreenItem screen);
}
