package javax.microedition.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.gsm.SmsMessage;
import android.widget.Toast;

import java.io.File;

import unnamed.NmsMessage;

/*
 * Receives incoming SMS and stores those that carry NMS data.
 */

public class PushRegistry extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED") || intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			// Retrieves a map of extended data from the intent.
			Bundle bundle = intent.getExtras();

			// Retrieve received SMS messages as array of Object PDUs		
			Object[] pdus = (Object[]) bundle.get("pdus");	
			final SmsMessage[] messages = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}

			// Iterate array of SMS messages and store those that carry NMS data
			for (SmsMessage sms : messages) {
				String body = sms.getDisplayMessageBody();
				if (body == null) {
					// Fall back to the raw user data if it starts with "t="
					byte[] data = sms.getUserData();
					// The length check keeps both index reads in bounds; the bytes are decoded
					// with the platform default charset.
					if (data != null && data.length > 1 && data[0] == (byte) 't'
							&& data[1] == (byte) '=') {
						body = new String(data);
					}
				}

				if (body != null) {
					NmsMessage message = new NmsMessage(body);
					// Bodies that don't parse to a location are dropped without notice.
					if (message.getLocation() != null) {
						final String address = sms.getDisplayOriginatingAddress();

						if (address != null) {
							message.setAddress(sms.getDisplayOriginatingAddress());
						}

						// Any failure in this block is swallowed. Saving comes first, so sound and
						// toast only follow a stored message.
						try {
							prepareStorageDir();
							message.save();
							Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
							if(notification != null) {
								Ringtone r = RingtoneManager.getRingtone(context, notification);
								if(r != null)	
									r.play();
							}
							
							Toast.makeText(context, "NMS von " + address, Toast.LENGTH_LONG).show();
						} catch(Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only while NmsMessage.folder is null, so a failed search is retried on the next
	 * message. Looks for an entry ending in "navbr" in the storage root, then one level down; the
	 * last match in listing order wins.
	 */
	private void prepareStorageDir() {
		if (NmsMessage.folder == null) {
			File sdCard = Environment.getExternalStorageDirectory();
			String location = null;
			if (sdCard != null) {
				String[] items = sdCard.list();

				for (String item : items) {
					if (item.endsWith("navbr")) {
						location = sdCard.getAbsolutePath() + "/navbr/nms";
					}
				}

				if (location == null) {
					File[] dirs = sdCard.listFiles();
					for (File dir : dirs) {
						items = dir.list();
						if (items == null) {
							continue;
						}
						for (String item : items) {
							if (item.endsWith("navbr")) {
								location = dir.getAbsolutePath() + "/navbr/nms";
							}
						}
					}
				}
			}

			if (location != null) {
				File nmsDir = new File(location);
				if (!nmsDir.exists())
					nmsDir.mkdir();

				NmsMessage.folder = "file:/" + location;
			}
		}
	}

	/**
	 * Registered push connections (url to MIDlet class name), kept while the process runs. The
	 * receiver above takes every incoming SMS at once, so no connection ever has input waiting.
	 */
	private static final java.util.Hashtable registered = new java.util.Hashtable();

	public static void registerConnection(String connection, String midlet, String filter) {
		registered.put(connection, midlet);
	}

	/** unregisterConnection */
	public static boolean a(String connection) {
		return registered.remove(connection) != null;
	}

	/** getMIDlet: the class registered for the connection, or null */
	public static String b(String connection) {
		return (String) registered.get(connection);
	}

	public static boolean isRegistered(String connection) {
		return registered.containsKey(connection);
	}

	public static String[] listConnections(boolean available) {
		if (available) {
			return new String[0];
		}
		String[] list = new String[registered.size()];
		registered.keySet().toArray(list);
		return list;
	}

	public static String lookupPort(String name) {
		return null;
	}
}
