package unnamed;

/**
 * Exception whose message may be built from a format text and a button label.
 */
public class LocalizedException extends Exception {

	/**
	 * Formats the message with the button label as its single argument.
	 */
	public LocalizedException(String errorMessageId, String buttonLabel) {
		// The message id is used as the format text and the button label fills its only slot.
		super(StringUtil.format(errorMessageId, new String[] {buttonLabel}));

	}
	
	public LocalizedException(String errorMessage) {
		super(errorMessage);
	}
	
}
