/*
 * Lazily creates one shared Bluetooth helper that fetches the default adapter on the UI thread.
 * getInstance blocks its caller while it waits for the adapter and then for the adapter to switch
 * on, and returns null if either wait runs out. disableIfEnabled later switches the adapter off
 * only if it was off when fetched. The class also hands out data channels and builds a device
 * identifier from several fallbacks.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import javax.microedition.midlet.MIDlet;

public class BluetoothHelper implements Runnable
{
	public static BluetoothHelper	instance;
	public BluetoothAdapter			adapter;
	/**
	 * Adapter state recorded when the adapter was fetched, so disableIfEnabled leaves on an
	 * adapter the user had already turned on.
	 */
	private boolean					wasEnabled;

	public BluetoothHelper()
	{
		// Published before the adapter is fetched, which is why getInstance has to poll until run
		// has executed.
		instance = this;
		if ( ScreenManager.instance.uiThread != Thread.currentThread() ) {
			// Posted rather than run inline, so adapter stays null until the UI thread gets to
			// this task.
			ScreenManager.instance.runOnUiThread( this );
		}
		else {
			this.run();
		}
	}

	public void run()
	{
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.wasEnabled = this.adapter != null && this.adapter.isEnabled();
	}

	public static BluetoothHelper getInstance()
	{
		if ( instance == null ) {
			new BluetoothHelper();
		}

		if ( instance.adapter == null || instance.adapter.isEnabled() == false ) {
			// wait for the adapter to be fetched on the UI thread
			int attempts = 0;
			// Polls every 500 ms, at most 10 times (about 5 seconds); on a device where
			// getDefaultAdapter returns null the loop runs out and getInstance returns null.
			while ( attempts < 10 && instance.adapter == null ) {
				try {
					Thread.sleep( 500 );
				}
				catch( Exception e ) {
				}
				++attempts;
			}

			if ( attempts == 10 ) {
				return null;
			}

			instance.adapter.enable();
			int enableAttempts = 0;
			// Calls enable again every 500 ms for up to 20 rounds (about 10 seconds) until
			// isEnabled reports true.
			while ( true ) {
				if ( enableAttempts >= 20 ) {
					break;
				}
				if ( instance.adapter.isEnabled() ) {
					break;
				}
				try {
					Thread.sleep( 500 );
					instance.adapter.enable();
				}
				catch( Exception ignored ) {
				}
				++enableAttempts;
			}

			if ( enableAttempts == 20 ) {
				return null;
			}
		}

		return instance;
	}

	public void disableIfEnabled()
	{
		if ( this.adapter != null && this.adapter.isEnabled() && !this.wasEnabled ) {
			this.adapter.disable();
		}
	}

	/**
	 * Requests enable without waiting for it and reads the shared instance's adapter, so
	 * getInstance must already have fetched one.
	 */
	public DataChannel createConnector()
	{
		if ( instance.adapter.isEnabled() == false ) {
			instance.adapter.enable();
		}

		return new DataChannel();
	}

	/**
	 * Throws IllegalArgumentException for any value other than 0 or one in 0x9E8B00 to 0x9E8B3F;
	 * every accepted value returns false, so only the exception tells a rejected mode apart.
	 */
	public boolean isValidDiscoverableMode( int mode )
	{
		// accepts 0 and the inquiry access codes 0x9E8B00 - 0x9E8B3F
		if ( mode != 0x9e8b33 && mode != 0x9e8b00 && mode != 0 ) {
			if( mode < 0x9e8b00 || mode > 0x9e8b3f ) {
				throw new IllegalArgumentException( "Invalid discoverable mode" );
			}
		}
		return false;
	}

	/**
	 * Uses the telephony device id first, then the android_id system setting, and only when both
	 * are null the fixed constant.
	 */
	public String getDeviceId2()
	{
		TelephonyManager telephonyManager = (TelephonyManager)MIDlet.a().getSystemService( "phone" );
		String deviceId = telephonyManager.getDeviceId();
		if ( deviceId == null ) {
			deviceId = Settings.System.getString( MIDlet.a().getContentResolver(), "android_id" );
			if ( deviceId == null ) {
				deviceId = "3030303030303044454341463030303030303044";
			}
		}
		return deviceId;
	}
}
