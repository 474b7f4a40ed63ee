package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import javax.microedition.midlet.MIDlet;

/**
 * Bluetooth discovery (the JSR-82 DiscoveryAgent) over the adapter of BluetoothHelper.
 */
public class DataChannel {
	/** The serial port profile, which NMEA receivers offer. */
	static final String SPP_UUID = "00001101-0000-1000-8000-00805f9b34fb";

	Callbacks callbacks;
	BluetoothDiscoveryReceiver receiver;
	private int transactionId;

	/**
	 * Starts a device inquiry (Android knows only the general one, so accessCode is not passed
	 * on). Each device found goes to listener.onEvent, the end of the inquiry to onSelect(0).
	 */
	public boolean searchDevices(int accessCode, Callbacks listener) {
		callbacks = listener;
		// Each search gets a new receiver, which is handed this channel to report back through.
		receiver = new BluetoothDiscoveryReceiver(this);
		// Only found-device and discovery-finished broadcasts reach the receiver.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		((Activity) MIDlet.a()).registerReceiver(receiver, filter);
		// The receiver is registered whether or not the inquiry starts; startDiscovery's result is
		// passed back.
		return BluetoothHelper.instance.adapter.startDiscovery();
	}

	/**
	 * Reports the device's services from its SDP records as btspp URLs to listener.onUpdate,
	 * then the end of the search to onChange(id, 1), and returns the search id. The serial port
	 * service is taken when the device offers it or its records are not known yet; otherwise
	 * every service is reported (the Uuid values carry no number to filter by).
	 */
	public int searchServices(int[] attributes, Uuid[] uuids, BtDevice device, Callbacks listener) throws HostInfo {
		// A missing helper, a missing adapter and a disabled adapter all throw HostInfo.
		BluetoothAdapter adapter = BluetoothHelper.instance == null ? null : BluetoothHelper.instance.adapter;
		if (adapter == null || !adapter.isEnabled()) {
			throw new HostInfo("Bluetooth is off");
		}
		// Search ids count from 1 for each channel.
		int id = ++transactionId;
		ParcelUuid[] services = device.device.getUuids();
		// The serial port record stands when getUuids gives null or nothing, or lists the serial
		// port service.
		TextHolder[] records = {record(device, SPP_UUID)};
		if (services != null && services.length > 0 && !java.util.Arrays.asList(services).contains(ParcelUuid.fromString(SPP_UUID))) {
			records = new TextHolder[services.length];
			for (int i = 0; i < services.length; i++) {
				records[i] = record(device, services[i].toString());
			}
		}
		listener.onUpdate(id, records);
		// Both reports arrive before the id is returned, so the listener sees the id before the
		// caller does.
		listener.onChange(id, 1);
		return id;
	}

	private static TextHolder record(BtDevice device, String uuid) {
		return new TextHolder("btspp://" + device.getBluetoothAddress() + ";uuid=" + uuid);
	}
}
