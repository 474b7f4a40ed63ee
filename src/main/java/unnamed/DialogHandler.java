package unnamed;

/**
 * Closes a dialog on behalf of the form that shows it.
 */
public interface DialogHandler {
	void hide();
}
