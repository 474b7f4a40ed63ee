/*
 * Collects the Bluetooth devices found by a device search into this Vector. The constructor starts
 * the search with this object as the callback, then blocks until onSelect signals completion or
 * the timeout passes. onEvent adds each reported device once. onSelect sets searchDone and wakes
 * the waiting thread.
 */
package fendelor.bluetooth;

import java.util.Vector;

import unnamed.AppLog;
import unnamed.BluetoothHelper;
import unnamed.BtDevice;
import unnamed.Callbacks;
import unnamed.DataChannel;
import unnamed.LocalizedException;
import unnamed.RgbValue;
import unnamed.TextHolder;

public class BtDeviceListMe extends Vector implements Callbacks {
	private DataChannel discovery;
	private long timeout;
	private boolean searchDone;

	public BtDeviceListMe(long timeout) throws InterruptedException,
			LocalizedException {
		this.timeout = timeout;
		searchDone = false;
		startSearch();
	}

	private void startSearch() throws InterruptedException, LocalizedException {
		searchDone = false;

		BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
		int mode = 0x9E8B33;
		bluetoothHelper.isValidDiscoverableMode(mode);
		discovery = bluetoothHelper.createConnector();
		discovery.searchDevices(mode, this);

		synchronized (this) {
			// A timeout of 0 waits until notify is called. After a timeout, or an early wakeup,
			// control reaches the searchDone check, which throws if completion was never
			// signalled.
			wait(timeout);
			if (!searchDone) {
				throw new LocalizedException(
						"0013 Device search timeout, timeoutvalue: @", ""
								+ timeout);
			}
		}
	}

	@Override
	public void onEvent(BtDevice device, RgbValue message) {
		try {
			AppLog.logInfo("BtDevice:" + device.getBluetoothAddress(),
					10);
			// Vector.contains compares with equals, so a device reported twice is stored once.
			if (!contains(device)) {
				addElement(device);
			}
		} catch (Exception e) {
			AppLog.logFailure(
					"0014 Failed to get FriendlyName", e);
		}
	}

	@Override
	public void onUpdate(int id, TextHolder[] holders) {
	}

	@Override
	public void onChange(int eventId, int message) {	}

	@Override
	public void onSelect(int buttonId) {	
		// The flag is set while holding the same lock that startSearch waits on, so the woken
		// thread sees it as true.
		synchronized (this) {
			searchDone = true;
			notify();
		}
	}
}
