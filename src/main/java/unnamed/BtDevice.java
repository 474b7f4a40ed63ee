/*
 * Wraps an Android Bluetooth device, exposing its name and address, and hashes and compares
 * through the wrapped device.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public class BtDevice {
	BluetoothDevice device;

	protected BtDevice(BluetoothDevice device2) {
		// A null device is rejected here, so later calls never dereference null.
		if (device2 == null) {
			throw new RuntimeException("Can't initialize bluetooth support");
		}
		device = device2;
	}

	/**
	 * The loadIfNeeded flag is ignored; the name always comes straight from the wrapped device.
	 */
	public String getFriendlyName(boolean loadIfNeeded) {
		return device.getName();
	}

	public final String getBluetoothAddress() {
		return device.getAddress();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof BluetoothDevice) {
			return device.equals(other);
		} else {
			BtDevice bd = (BtDevice) other;
			return device.equals(bd.device);
		}
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}
}
