package unnamed;

/**
 * Told when the entry it was registered with (a menu entry, a command, a posted message) is
 * chosen, with the object given at registration.
 */
public interface Callback {
	/**
	 * ChoiceList calls this with the value passed to register.
	 */
	void onAction(Object data);
}
