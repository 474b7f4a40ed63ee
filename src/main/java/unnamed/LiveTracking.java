package unnamed;

/**
 * Sends the current position to the configured live address while live tracking is switched on.
 */
public class LiveTracking implements Runnable,FrameListener,TextListener {
	private static App host;
	private static LiveTracking instance;
	
	private boolean tracking;
	private String liveName;
	private String liveAddress;
	private NmsMessage pendingTrack;
	private ThrottledLocationListener tracker = null;
		
	static public void reset(App app) {
		host = null;
		instance = null;
	}
	
	/**
	 * Called when a setting changes. Only the "live track" key reloads the settings and attaches
	 * or detaches the throttled listener.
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
	 * Only valid fixes with a valid point are used, and only while the provider state is 1.
	 */
	public void onLocationUpdate(LocationProvider locationProvider,LocationFix lf) {
		if(locationProvider != null && locationProvider.getCurrentState() == 1 &&
		   lf != null) {
			if(!lf.isValid())
				return;
			GeoPoint2 trackPoint = lf.getPosition();
			if(!trackPoint.isValid())
				return;
			// Only the newest point is kept. If several fixes come in before run(), the earlier
			// ones are replaced and never sent.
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
			// Sending under the lock stops a new fix from replacing the message while it is in
			// flight.
			synchronized(this) {
				if(pendingTrack != null)
					pendingTrack.send();
			}
		} catch(Exception e) {
			AppLog.logErrorWithCause("Live tracking error", e);
		}
	}
	
	/**
	 * Built once. Later interval changes take effect only after restart. Example: 30 seconds gives
	 * 30000 ms.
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
		return "Live Tracking";
	}
	
	public boolean equals(Object o) {
		return o != null?this.toString().equals(o.toString()):false;
	}
	
}
