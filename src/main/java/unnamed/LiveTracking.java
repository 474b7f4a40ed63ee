/*
 * Sends the current position to a configured address while the live track setting is on. onMessage
 * reads the settings and adds or removes a throttling listener on the host's listeners; that
 * listener feeds onLocationUpdate, which builds a pending message from a valid fix and queues run
 * to send it. pendingTrack is shared between the location callback and run under this object's
 * lock.
 */
package unnamed;

public class LiveTracking implements Runnable,FrameListener,TextListener {
	private static App host;
	private static LiveTracking instance;
	
	private boolean tracking;
	private String liveName;
	private String liveAddress;
	/**
	 * Replaced by each new fix; run sends whatever is stored at that moment.
	 */
	private NmsMessage pendingTrack;
	private ThrottledLocationListener tracker = null;
		
	static public void reset(App app) {
		host = null;
		instance = null;
	}
	
	public static String getName() {
		return "Live Tracking";
	}
	
	/**
	 * Registers the live tracking settings, "live track" told to the instance, and starts sending
	 * when it is already switched on.
	 */
	public static void initPlugin(App app) {
		host = app;
		instance = new LiveTracking();
		Settings2.getInstance().register("live track", "false", new SettingDefinition(32, 2, 2, "Live Tracking", "Wenn \"Ein\", wird deine Position laufend an die Live Tracking Adresse geschickt.", SettingDefinition.defaultOptions, instance));
		Settings2.getInstance().register("live name", "", new SettingDefinition(32, 1, 2, "Live Tracking Name", "Dieser Text wird mit jeder Position mitgeschickt."));
		Settings2.getInstance().register("live address", "", new SettingDefinition(32, 1, 2, "Live Tracking Adresse", "Die Internet-Adresse, an welche die Positionen geschickt werden."));
		Settings2.getInstance().register("live intervall seconds", "30", new SettingDefinition(32, 3, 10, "Live Tracking Intervall (Sekunden)", "Eine Position wird gesendet, wenn seit der letzten so viele Sekunden vergangen sind."));
		Settings2.getInstance().register("live intervall meters", "100", new SettingDefinition(32, 3, 10, "Live Tracking Intervall (Meter)", "Eine Position wird gesendet, wenn du dich seit der letzten so viele Meter bewegt hast."));
		instance.onMessage("live track");
	}
	
	/**
	 * Only the live track key is handled, so name and address changes take effect the next time
	 * that setting is reported; the throttling values are read only once, when the tracker is
	 * first created.
	 */
	public synchronized void onMessage(String key) {
		if(key.equals("live track")) {
			tracking = "true".equals(Settings2.getInstance().get(key));
			liveName = Settings2.getInstance().get("live name");
			liveAddress = Settings2.getInstance().get("live address");
			ListenerRegistry listeners = host.getListeners();
			if(listeners != null) {
				if(tracking) {
					getTracker();
					listeners.addFrameListener(tracker);
				} else
					listeners.removeFrameListener(tracker);
			}
		}
	}

	/**
	 * Ignores the call unless the provider state is 1 and both fix and position are valid, and
	 * sends nothing without a non-empty address.
	 */
	public void onLocationUpdate(LocationProvider locationProvider,LocationFix lf) {
		if(locationProvider != null && locationProvider.getCurrentState() == 1 &&
		   lf != null) {
			if(!lf.isValid())
				return;
			GeoPoint2 trackPoint = lf.getPosition();
			if(!trackPoint.isValid())
				return;
			if(tracking && liveAddress != null && liveAddress.length() > 0) {
				synchronized(this) {
					pendingTrack = new NmsMessage(2,null,liveAddress,liveName,trackPoint);
				}
				TaskExecutor.execute(this,3457);
			}
		}
	}
	
	public int getPriority() {
		return 1;
	}
	
	public void run() {
		try {
			synchronized(this) {
				if(pendingTrack != null)
					pendingTrack.send();
			}
		} catch(Exception e) {
			AppLog.logErrorWithCause("Live tracking error", e);
		}
	}
	
	/**
	 * Created once; seconds become milliseconds, e.g. the default 30 gives 30000, with the meter
	 * distance as the second limit.
	 */
	public FrameListener getTracker() {
		if(tracker == null) {
			int millis = Settings2.getInstance().getInt("live intervall seconds") * 1000;
			int meters = Settings2.getInstance().getInt("live intervall meters");
			tracker = new ThrottledLocationListener(this,millis,meters);
		}
		return tracker;
	}
	
	public LiveTracking() {
	}
	
	public String toString() {
		return getName();
	}
	
	public boolean equals(Object o) {
		return o != null?this.toString().equals(o.toString()):false;
	}
	
}
