package javax.wireless.messaging;

import android.telephony.SmsManager;

import unnamed.Loadable;

/**
 * SMS through Android's SmsManager. A message to sms://number:port goes out as a data SMS to that
 * port, one to sms://number as a text SMS. Incoming SMS are taken by the PushRegistry receiver,
 * which stores them; the listener set with a(listener) is kept while the connection is open.
 * a(message) sends, d() closes.
 */
public class MessageConnection implements Loadable {
	private Object listener;
	private boolean closed;

	public TextMessage newMessage(String type, String address) {
		return new TextMessage(address);
	}

	public void a(Object listener) {
		this.listener = listener;
	}

	public void a(TextMessage message) {
		if (closed) {
			throw new IllegalStateException("Connection closed");
		}
		String to = message.getAddress().substring("sms://".length());
		int colon = to.indexOf(':');
		SmsManager sms = SmsManager.getDefault();
		if (colon >= 0) {
			// A port that is not a number throws NumberFormatException. The text goes out as bytes
			// of the default charset.
			sms.sendDataMessage(to.substring(0, colon), null, (short) Integer.parseInt(to.substring(colon + 1)),
					message.getText().getBytes(), null, null);
		} else {
			sms.sendTextMessage(to, null, message.getText(), null, null);
		}
	}

	@Override
	public void close() {
		// Dropping the listener and marking the connection closed makes a later a(message) throw.
		listener = null;
		closed = true;
	}

	public void d() {
		close();
	}
}
