/*
 * Supplies GPS readers to the GpsReceiver2 base. A reader is either restored from the serialized
 * "gpsreader" setting or built anew from a comm port or from a Bluetooth device the user picks.
 * createReader tries storage first, then createNewReader, and saves any new reader.
 * createNewReader shows a list menu and waits on this object's monitor; commandAction records the
 * pick and notifies it. init registers the hidden setting once, and reset allows it to be
 * registered again.
 */
package fendelor.gps;

import javax.microedition.lcdui.List;

import unnamed.AppLog;
import unnamed.BtDeviceSource;
import unnamed.CommandListener;
import unnamed.Dialogs;
import unnamed.GpsCommReader;
import unnamed.GpsReader;
import unnamed.GpsReader2;
import unnamed.GpsReceiver2;
import unnamed.ImageLoader;
import unnamed.ItemList;
import unnamed.ObjectSerializer;
import unnamed.ProtocolHandler;
import unnamed.ReaderFactory;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.SettingDefinition;
import unnamed.Settings2;

public class GpsReceiver extends GpsReceiver2 implements CommandListener {
	/**
	 * This static flag is shared by all instances; init sets it and reset clears it.
	 */
	static boolean initialized2 = false;
	String moniker = null;
	String commPort = null;
	boolean forceRefresh = false;

	public GpsReceiver() {
		super();
	}

	public GpsReceiver(String moniker2, boolean forceRefresh2) {
		super();
		this.forceRefresh = forceRefresh2;
		// A moniker starting with "comm" is used as a comm port. Any other value goes into
		// moniker, which makes createReader skip the stored reader.
		if (moniker2.startsWith("comm"))
			commPort = moniker2;
		else
			this.moniker = moniker2;
	}

	public static void reset() {
		initialized2 = false;
	}

	@Override
	protected ProtocolHandler updateMode() {
		return new GpsReader2();
	}

	/**
	 * Reuses the stored reader unless minimumState is 3 or a moniker was given; otherwise, or
	 * without a stored reader, a new one is made and stored.
	 */
	@Override
	protected GpsReader createReader(int minimumState) {
		AppLog.logInfo("createReader-0", 30);
		// Return the cached reader, if we have one.
		GpsReader gpsReader = null;
		if (moniker == null && minimumState != 3) {
			gpsReader = readStoredReader();
			if (gpsReader != null) {
				return gpsReader;
			}
			// Clears a stored value that gives no reader, so it is not read again.
			Settings2.getInstance().set("gpsreader", "");
		}
		if (gpsReader == null) {
			AppLog.logInfo(
					"createReader - No reader created from storage", 30);
			gpsReader = getReader(); // this might throw an exception.
			try {
				if (gpsReader != null) {
					AppLog.logInfo(
							"createReader - Store the reader.", 30);
					// The reader is saved serialized, so a later call without a moniker and with
					// minimumState other than 3 restores it instead of asking again.
					Settings2.getInstance().set("gpsreader",
							ObjectSerializer.serialize(gpsReader));
				} else {
					AppLog.logDeviceError(
							"0024 createReader - No reader found.");
				}
			} catch (Exception e) {
				AppLog.logErrorWithCause(
						"createReader - ???: reader: " + gpsReader, e);
				if (gpsReader != null) {
					gpsReader.close();
				}
				// The try body throws only unchecked exceptions, so rethrowing e needs no throws
				// clause. The reader is closed before the failure propagates.
				throw e;
			}
		}
		return gpsReader;
	}

	/**
	 * Any failure in reading or deserializing the setting is logged and gives null.
	 */
	private GpsReader readStoredReader() {
		GpsReader gpsReader;
		try {
			String storedGpsReader = Settings2.getInstance().get("gpsreader");
			gpsReader = (GpsReader) ObjectSerializer.deserialize(storedGpsReader);
		} catch (Exception e) {
			AppLog.logInfo(
					"createReaderFromStorage() failed!: "
							+ Settings2.getInstance().get("gpsreader") + "  " + e,
					10);
			gpsReader = null;
		}
		return gpsReader;
	}

	public GpsReader getReader() {
		try {
			return createNewReader();
		} finally {
		}
	}

	/**
	 * commandAction writes this value and createNewReader reads it after its wait; it starts at 0.
	 */
	int selectedIndex = 0;

	@Override
	public void commandAction(Segment command, ScreenItem selected) {
		// The value is stored, and the thread waiting in createNewReader is woken under the same
		// monitor.
		selectedIndex = ((List) selected).e();
		synchronized (this) {
			notify();
		}
	}

	/**
	 * The method is synchronized because wait needs the monitor. wait releases the monitor, so
	 * commandAction can enter it while the menu is open.
	 */
	public synchronized GpsReader createNewReader() {

		AppLog.logInfo(
				"getReaderNew - 0", 30);

		GpsReader gpsReader;
		if (commPort != null) {
			gpsReader = new GpsCommReader(commPort, forceRefresh);
		} else {
			ItemList readerFactories = new ItemList();
			// Checked listing errors are rethrown unchanged through sneakyThrow.
			try { BtDeviceSource.listDevices(readerFactories); } catch (InterruptedException | unnamed.LocalizedException e) { throw sneakyThrow(e); }

			AppLog.logInfo(
					"getReaderNew - filled GpsMoniker list, size: "
							+ readerFactories.size(), 30);
			if (readerFactories.size() <= 0) {
				throw new RuntimeException("Kein GpsReader gefunden!");
			}
			Dialogs.showListMenu("Bitte w\u00e4hle ein GPS Ger\u00e4t",
					readerFactories.toStringArray(), this, ImageLoader.getIcon("load.png"));

			ReaderFactory gpsMoniker;
			try {
				// This returns on notify or after the timeout. With one entry, that entry is used
				// whatever was picked. With several, selectedIndex is used, so a timeout without a
				// pick takes the earlier value, which is 0 on first use.
				wait(100000); // wait until a device is picked from the list
				if (readerFactories.size() > 1)
					gpsMoniker = readerFactories.get(selectedIndex);
				else
					gpsMoniker = readerFactories.get(0);
				if (gpsMoniker == null) {
					AppLog.logInfo(
							"getReaderNew - No Gps Reader selected", 10);
					throw new RuntimeException("Kein GpsReader gew\u00e4hlt!");
				} else {
					AppLog.logInfo(
							"getReaderNew - Before create actual reader (from moniker)",
							30);
					gpsReader = gpsMoniker.createReader2();
					AppLog.logInfo(
							"getReaderNew - After create actual reader (from moniker)",
							30);
				}

			} catch (InterruptedException | java.io.IOException e) {
				// The checked exception propagates undeclared; writing "throw" before the call
				// tells the compiler the method ends here.
				throw sneakyThrow(e);
			}

		}
		return gpsReader;
	}

	public static void init() {
		// A registration failure leaves the flag false, so the next init call tries again.
		if (!initialized2) {
			try {
				Settings2.getInstance().register("gpsreader", null,
						SettingDefinition.hidden);
				initialized2 = true;
			} catch (Exception e) {
				AppLog.logFailure(
						"0025 GpsReceiver creation propertie(s) failed! @", e);
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site, and the cast is erased. The
		// original throwable is thrown as it is, and the declared return is never reached.
		throw (T) thrown;
	}

}
