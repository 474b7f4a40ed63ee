package unnamed;

import java.io.IOException;

import fendelor.bluetooth.BtDeviceListMe;
import fendelor.bluetooth.BtServiceListMe;

/**
 * Reader factory for a Bluetooth GPS device.
 */
public class BtDeviceSource implements ReaderFactory {
	private String name = null;
	private BtDevice device = null;

	/**
	 * Give a readable name for this device
	 * 
	 * @param name
	 *            Given value is returned by getName()
	 */
	public BtDeviceSource(String name, BtDevice device) {
		super();
		this.name = name;
		this.device = device;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public GpsReader createReader2() throws IOException {
		BtGpsReader result;
		try {
			// Service discovery waits up to 30000 ms; the first record's URL is used.
			BtServiceListMe services = new BtServiceListMe(device, 30000);
			if (services.size() > 0) {
				String url = ((TextHolder) services.elementAt(0)).getText(0, false);
				result = new BtGpsReader(url);
			} else {
				throw new LocalizedException(
						"0015 createReader() - no service found!");
			}
		} catch (Exception e) {
			// Any failure, including no services, falls back to the serial port service on the
			// device address.
			AppLog.logErrorWithCause("Creating BtGpsReader for service failed! Try alternative method!", e);
			String url = "btspp://"
					+ device.getBluetoothAddress()
					+ ";uuid=" + DataChannel.SPP_UUID;
			result = new BtGpsReader(url);
		}
		return result;
	}

	/** Get available Bluetooth devices */
	public static void listDevices(ItemList list) throws InterruptedException,
			LocalizedException {
		// Device discovery waits up to 40000 ms.
		BtDeviceListMe devices = new BtDeviceListMe(40000);
		for (int i = 0; i < devices.size(); i++) {
			BtDevice device = (BtDevice) devices.elementAt(i);
			list.add(new BtDeviceSource(describeDevice(device), device));
		}
	}

	/**
	 * Tries the cached name, then a loaded one, then the address, then "Unkown", so a bad device
	 * never breaks the listing.
	 */
	private static String describeDevice(BtDevice device) {
		String readableName = null;
		// Read values (protect from bad device on listing)
		if (device == null) {
			readableName = "No Device";
		} else {
			try {
				readableName = device.getFriendlyName(false);
			} catch (Exception e) {
				AppLog.logError("BtDevice: getFriendlyName(false) failed!");
			}
			if (readableName == null) {
				try {
					readableName = device.getFriendlyName(true);
				} catch (Exception e) {
					AppLog.logError("BtDevice: getFriendlyName(true) failed!");
				}
			}
			if (readableName == null) {
				try {
					readableName = device.getBluetoothAddress();
				} catch (Exception e) {
					AppLog.logError("BtDevice: getBluetoothAddress() failed!");
				}
			}
			if (readableName == null) {
				readableName = "Unkown";
			}
		}
		return readableName;
	}

}
