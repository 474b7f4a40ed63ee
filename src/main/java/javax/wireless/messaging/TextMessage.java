package javax.wireless.messaging;

/**
 * A text SMS to an sms:// address; a(String) sets its text.
 */
public class TextMessage {
	private final String address;
	private String text;

	TextMessage(String address) {
		this.address = address;
	}

	/**
	 * Until this is called the text is null.
	 */
	public void a(String text) {
		this.text = text;
	}

	String getAddress() {
		return address;
	}

	String getText() {
		return text;
	}
}
