/*
 * A GPS menu list whose entries start background connect, disconnect and search tasks or open a
 * data view. It also reacts to the state of the location provider. buildMenu rebuilds the entries
 * and records each one's position, and commandAction maps the selected position back to an action.
 * showWaiting marks the screen busy, which makes selections and rebuilds do nothing until setBusy
 * clears the flag. pendingBack is set when a connect or search starts, so a later provider update
 * triggers onBackRequested once. A static instance tracks the latest dialog.
 */
package fendelor.gps;

import onyx.microedition.lcdui.RichList;

import unnamed.App;
import unnamed.GuiMaster;
import unnamed.CommandListener;
import unnamed.FrameListener;
import unnamed.GpsConnectTask2;
import unnamed.GpsDisconnectTask;
import unnamed.GpsSearchTask;
import unnamed.GpsWatchScreen;
import unnamed.ImageLoader;
import unnamed.LocationFix;
import unnamed.LocationProvider;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.TaskExecutor;
import unnamed.ThrottledLocationListener;

public abstract class GpsManagementDialog extends RichList implements
		CommandListener, FrameListener {
	/**
	 * The shared back command; any command other than selectCommand leads to onBackRequested.
	 */
	private static Segment defaultCommand =GuiMaster.backCommand;
	private static Segment selectCommand = new Segment("Auswahl", 4,
			2);
	protected FrameListener updater;
	private int connectIndex;
	private int hiddenIndex;
	private int disconnectIndex;
	private int searchIndex;
	private int showDataIndex;
	private boolean pendingBack;
	private boolean busy;
	private GpsWatchDialog watchDialog;
	private App provider;
	private static GpsManagementDialog instance;

	public static void handleBack(GpsManagementDialog screen) {
		screen.closeIfPending();
	}

	/**
	 * Returns the value just assigned to busy.
	 */
	public static boolean setBusy(GpsManagementDialog screen, boolean flag) {
		return screen.busy = flag;
	}

	public static void refreshMenu(GpsManagementDialog screen, boolean busy) {
		screen.buildMenu(busy);
	}

	public static GpsManagementDialog getCurrent() {
		return instance;
	}

	public GpsManagementDialog(App provider) {
		super("Gps Management", 19);
		this.connectIndex = -1;
		this.hiddenIndex = -1;
		this.disconnectIndex = -1;
		this.searchIndex = -1;
		this.showDataIndex = -1;
		this.pendingBack = false;
		this.busy = false;
		this.watchDialog = null;
		this.updater = null;
		// Before the static instance is replaced, the previous dialog's updater is passed to
		// detachListener.
		if (instance != null)
			detachListener(instance.updater);

		instance = this;
		this.provider = provider;
		a(defaultCommand);
		c(selectCommand);
		setCommandListener(this);
		// The updater wraps this dialog; refresh passes it to attachListener.
		this.updater = new ThrottledLocationListener(this,1000);
	}

	public static GpsManagementDialog getInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Replaces the entries with a single waiting item and shows the screen. busy is set only after
	 * buildMenu(false), because a busy screen would make buildMenu skip showing it.
	 */
	public void showWaiting() {
		d();
		a("Warten...", ImageLoader.getImage("hourglass.png"));
		buildMenu(false);
		this.busy = true;
	}

	@Override
	public void commandAction(Segment command, ScreenItem dest) {
		if (command == selectCommand) {
			if (!this.busy) {
				int current = e();
				if (current == this.connectIndex) {
					showWaiting();
					setPending(true);
					TaskExecutor.execute(new GpsConnectTask2(this));
				}
				// The shown code never assigns hiddenIndex, so it keeps the value -1; selecting
				// that position does nothing.
				if (current == this.hiddenIndex) {
					;
				} else if (current == this.disconnectIndex) {
					showWaiting();
					TaskExecutor.execute(new GpsDisconnectTask(this), 123);
				} else if (current == this.searchIndex) {
					showWaiting();
					setPending(true);
					TaskExecutor.execute(new GpsSearchTask(this), 123);
				} else if (current == this.showDataIndex) {
					// The watch screen is created on first use and reused after that.
					if (this.watchDialog == null)
						this.watchDialog = new GpsWatchScreen(this);
					this.watchDialog.refresh();
				}
			}
		} else {
			onBackRequested();
		}
	}

	public abstract void onBackRequested();

	/**
	 * Does nothing while busy. With refresh false it only shows the screen again. With refresh
	 * true it clears the list and records the position of each new entry. Not connected gives
	 * "Verbinden" then "Suche Geräte"; connected gives "Trennen", "Zeige GPS Daten", then "Suche
	 * Geräte".
	 */
	private void buildMenu(boolean refresh) {
		if (!this.busy) {
			if (refresh) {
				d();
				this.connectIndex = -1;
				this.hiddenIndex = -1;
				this.disconnectIndex = -1;
				this.searchIndex = -1;
				if (!isConnected()) {
					this.connectIndex = a("Verbinden",
							ImageLoader.getImage("open_gps.png"));
				} else {
					this.disconnectIndex = a("Trennen",
							ImageLoader.getImage("close_gps.png"));
					this.showDataIndex = a("Zeige GPS Daten",
							ImageLoader.getImage("gps.png"));
				}

				this.searchIndex = a("Suche Ger\u00e4te",
						ImageLoader.getImage("search_gps.png"));
			}
			GuiMaster.getDisplay().show(this);
		}
	}

	public void refresh() {
		// pendingBack is cleared first, so later provider updates no longer trigger
		// onBackRequested for the action that just finished.
		setPending(false);
		buildMenu(true);
		attachListener(this.updater);
	}

	/**
	 * The flag is cleared before the callback, so onBackRequested runs once for each pending
	 * action.
	 */
	private void closeIfPending() {
		if (this.pendingBack) {
			this.pendingBack = false;
			onBackRequested();
		}
	}

	public abstract void attachListener(FrameListener listener);

	public abstract void detachListener(FrameListener listener);

	public abstract void refreshItems();

	public abstract void startWatch();

	private void setPending(boolean flag) {
		this.pendingBack = flag;
	}

	@Override
	public void onLocationUpdate(LocationProvider provider, LocationFix fix2) {
		if (provider != null) {
			int state = provider.getCurrentState();
			switch (state) {
			case 1:
				if ((this.watchDialog != null) && (this.watchDialog.getActive())
						&& (fix2 != null))
					this.watchDialog.onGpsFix(fix2);
				else
					closeIfPending();
				break;
			case 2:
				closeIfPending();
				break;
			case 3:
				provider.stop();
				// This passes !busy; when busy, buildMenu does nothing in either case.
				buildMenu(this.busy ? false : true);
				break;
			default:
				closeIfPending();
			}
		}
	}

	public abstract void selectDevice();

	public abstract boolean isConnected();

	@Override
	public int getPriority() {
		return 1;
	}
}
