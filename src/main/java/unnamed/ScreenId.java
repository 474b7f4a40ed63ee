package unnamed;

import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * The kind of an alert (MIDP AlertType); show() plays its sound.
 */
public class ScreenId {
	/**
	 * Every kind but ALARM plays the notification sound, so those kinds differ only by identity.
	 */
	public static final ScreenId ALERT = new ScreenId(RingtoneManager.TYPE_NOTIFICATION);
	public static final ScreenId TIMED_ALERT = new ScreenId(RingtoneManager.TYPE_NOTIFICATION);
	public static final ScreenId warning = new ScreenId(RingtoneManager.TYPE_NOTIFICATION);
	public static final ScreenId ALARM = new ScreenId(RingtoneManager.TYPE_ALARM);
	public static final ScreenId start = new ScreenId(RingtoneManager.TYPE_NOTIFICATION);
	public static final ScreenId home = new ScreenId(RingtoneManager.TYPE_NOTIFICATION);

	final int soundType;

	ScreenId(int soundType) {
		this.soundType = soundType;
	}

	/** Plays the sound of this kind; false when the device has none. */
	public boolean show(ScreenManager manager) {
		Ringtone tone = RingtoneManager.getRingtone(manager.activity, RingtoneManager.getDefaultUri(soundType));
		// Without a ringtone nothing plays, and show reports false.
		if (tone == null) {
			return false;
		}
		// play returns at once; the ringtone is not kept, so the sound cannot be stopped from
		// here.
		tone.play();
		return true;
	}
}
