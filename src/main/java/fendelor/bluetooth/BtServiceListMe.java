/*
 * Gathers the service records of one Bluetooth device into this Vector. The constructor starts a
 * service search with this object as the callback and blocks until onChange reports completion or
 * the timeout passes. onUpdate appends each batch of results as it arrives. The two-argument
 * constructor searches with DEFAULT_UUIDS.
 */
package fendelor.bluetooth;

import java.util.Vector;

import unnamed.AppLog;
import unnamed.BluetoothHelper;
import unnamed.BtDevice;
import unnamed.Callbacks;
import unnamed.DataChannel;
import unnamed.HostInfo;
import unnamed.LocalizedException;
import unnamed.RgbValue;
import unnamed.TextHolder;
import unnamed.Uuid;

public class BtServiceListMe extends Vector implements Callbacks {
	private DataChannel discovery;
	private long timeout;
	private boolean searchDone;
	private BtDevice device;
	
	/**
	 * This single-entry UUID list is used when the caller passes no list of its own.
	 */
	private static final Uuid[] DEFAULT_UUIDS = {new Uuid(0x0100L)};

	public BtServiceListMe(BtDevice device, long timeout, Uuid[] uuids)
			throws InterruptedException, HostInfo, LocalizedException {
		this.timeout = timeout;
		searchDone = false;
		this.device  = device;
		startSearch(uuids);
	}

	public BtServiceListMe(BtDevice device, long timeout)
	throws InterruptedException, HostInfo, LocalizedException {
		this (device, timeout, DEFAULT_UUIDS);
	}

	private void startSearch(Uuid[] uuids)
			throws InterruptedException, HostInfo, LocalizedException {
		searchDone = false;
		
		BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
		discovery = bluetoothHelper.createConnector();		
		discovery.searchServices(null, uuids, device, this);

		synchronized (this) {
			// searchDone is checked before waiting. If completion already arrived before the lock
			// was taken, the thread does not sit out the full timeout.
			if (!searchDone)
				wait(timeout);
			if (!searchDone) {
				throw new LocalizedException(
						"0016 Service search timeout, timeoutvalue: @", ""
								+ timeout);
			}
		}
	}

	@Override
	public void onUpdate(int id, TextHolder[] services) {
		// A null or empty batch adds nothing and only logs its size, with 0 logged for null.
		if ((services != null) && (services.length > 0)) {
			for (int i = 0; i < services.length; i++)
				addElement(services[i]);
		} else {
			AppLog.logInfo("servicesDiscovered(No)"+(services == null ? 0 : services.length), 10);
		}
	}

	@Override
	public void onChange(int eventId, int message) {
		AppLog.logInfo("serviceSearchCompleted-0", 30);
		synchronized (this) {
			AppLog.logInfo("serviceSearchCompleted-1", 30);
			// This is paired with the wait in startSearch. Setting the flag under the lock lets
			// the constructor return instead of throwing the timeout error.
			searchDone = true;
			notify();
			AppLog.logInfo("serviceSearchCompleted-2", 30);
		}
	}
	
	@Override
	public void onEvent(BtDevice originator, RgbValue message) {
	}

	@Override
	public void onSelect(int buttonId) {
	}

}
