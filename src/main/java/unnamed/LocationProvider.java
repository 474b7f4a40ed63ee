package unnamed;

import java.util.Vector;

import fendelor.gps.GpsReceiver;

/**
 * Liefert eine Ortungsposition mit dem verwendeten GPS Empfänger.
 * 
 */
public abstract class LocationProvider implements ListenerRegistry,
        TextListener {
    /**
     * Time of the last blink toggle, used by toggleBlink to allow at most one toggle per 500 ms.
     */
    private static long lastModeChange;
    private static long lastMode;
	
	public static int sourceType = 0;
	protected static boolean initialized;
	protected static int altitudeOffset = 0;
	
	public static LocationProvider instance = null;
	
    private boolean started;
    protected Vector locationListeners = new Vector();
    private int forcedState = -1;
	private Vector statusListeners = new Vector();

    protected abstract void startProvider(int method);

    protected abstract int queryState();
    
    public abstract LocationFix getLastLocation();

    protected abstract void stopProvider();

    /**
     * The listeners see state 7 while stopping, and it is then cleared so getCurrentState falls
     * back to queryState.
     */
    public void stop() {
        if (started)
        {
            started = false;
            stopProvider();
            this.forcedState = 7;
            notifyListeners(this);
            this.forcedState = -1;
        }
    }

    /**
     * Announces the forced state before the provider starts, so listeners can show it while
     * startup is still running.
     */
    public void start(int method, int forcedState) {
        if (!started)
        {
            this.forcedState = forcedState;
            notifyListeners(this);
            this.forcedState = -1;
            startProvider(method);
            started = true;
        }
    }
    
    public void startWithPriority(int method) {
    	start(method, 5);
    }

    public int getCurrentState() {
        // -1 means no override, so the state comes from the concrete provider.
        return forcedState != -1 ? forcedState : queryState();
    }
    
    /**
     * Drops the singleton and its listeners, and clears initialized so the next getInstance reads
     * the settings again.
     */
    public static void reset() {
    	initialized = false;
    	if(LocationProvider.instance != null) {
    		LocationProvider.instance.stop();
            if(LocationProvider.instance.locationListeners != null) {
            	LocationProvider.instance.locationListeners.removeAllElements();
            }
    		LocationProvider.instance = null;
    	}
    }
    
    public static LocationProvider getInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    	loadSettings();
    	return LocationProvider.createProvider(sourceType);
    }
    
    /**
     * Keeps the existing instance when the type is unchanged. On a type change the old provider is
     * stopped and its location listeners move to the new one, unless the new one already has
     * listeners.
     */
    public static LocationProvider createProvider(int type) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Vector locListeners = null;
		if (LocationProvider.instance != null && sourceType != type) {
			LocationProvider.instance.stop();
			locListeners = LocationProvider.instance.locationListeners;
			LocationProvider.instance = null;
		}
		
		if(LocationProvider.instance == null) {
			sourceType = type;
	        initialized = true;

	        // Type 0 and unknown types create no instance, so callers must handle a null return.
	        switch(sourceType) {
	        case 1:
				LocationProvider.instance = new GpsReceiver();
				sourceType = 1;
	        	break;
	        case 2:
				LocationProvider.instance = (LocationProvider) Class.forName("nk")
				    .newInstance();
				sourceType = 2;
				break;
	        case 4:
				LocationProvider.instance = new GpsReceiver(
				    "comm:AT5;baudrate=9600", true);
				break;
	        default:
	        	break;
	        }
			
	        if(LocationProvider.instance != null) {
				if (locListeners != null
				    && LocationProvider.instance.locationListeners.size() == 0) {
					LocationProvider.instance.locationListeners = locListeners;
				}
	        	
		        SettingDefinition offsetCfg = new SettingDefinition(
		            72,
		            3,
		            2,
		            "Höhenkorrektur",
		            "Dieser Wert wird zum vom GPS gelieferten Höhenwert addiert.", null,
		            LocationProvider.instance);
		        // The default is only used if the key is not yet stored, and onMessage then copies
		        // the stored value into altitudeOffset.
		        Settings2.getInstance().register("alt_adjustment", "-47", offsetCfg);
		        LocationProvider.instance.onMessage("alt_adjustment");

		        SettingDefinition useAGpsCfg = new SettingDefinition(
		            8,
		            2, 2,
		            "A-GPS Unterstützung",
		            "Durch A-GPS Unterstüzung wird um die Suche der aktuellen Position zu beschleunigen eine Verbindung inst Internet aufgebaut, sofern verfügbar. Das kann unter Umständen in Abhängigkeit von Ihrem Mobilfunkvertrag Kosten verursachen.");
		        Settings2.getInstance().register("agps", "true", useAGpsCfg);

		        SettingDefinition useOrientationCfg = new SettingDefinition(
		            8,
		            2, 2,
		            "Kompass verwenden",
		            "Wenn aktiv wird der magnetische Kompass deines Telefons verwendet, wenn du dich gerade nicht in bewegst. Du erkennst dass der magnetische Kompass verwendet wird wenn der Kompass-Richtungspfeil Hellgrün blinkt.");
		        Settings2.getInstance().register("use orientation", "true",
		            useOrientationCfg);

		        SettingDefinition coordOptions = new SettingDefinition(
			            72,
			            1,
			            2, "Koordinaten Format",
			            "Legt das Standard GPS Koordinatenformat für die Anzeige von Koordinaten fest.",
			            new SettingOptions(GeoPoint2.FORMAT_NAMES),
			            LocationProvider.instance);
			    Settings2.getInstance().register("coordinate format", "0", coordOptions);
			    LocationProvider.instance.onMessage("coordinate format");
	        }
		}
		return LocationProvider.instance;
    }
    
    public static int getSourceType() {
    	return sourceType;
    }
    
    public boolean supportsOrientation() {
    	return false;
    }
    
    public boolean hasDirectionPointer() {
        return false;
    }
    
    public void setOrientationEnabled(boolean enabled) {
    }
    
    public static void toggleBlink() {
    	long now = System.currentTimeMillis();
    	// Toggles only when edgeFlag was set since the last toggle and more than 500 ms have
    	// passed, which limits blinking to about 1 Hz.
    	if(now - lastModeChange > 500L && MapLayer2.edgeFlag) {
    		MapLayer2.enabledFlag = !MapLayer2.enabledFlag;
    		MapLayer2.edgeFlag = false;
    		lastModeChange = now; 
    	}
    }

    // listener

	@Override
	public void addFrameListener(FrameListener listener) {
		// The list stays sorted by descending priority. A new listener goes before the first one
		// whose priority is less than or equal, so it comes ahead of equal-priority listeners
		// already in the list. Duplicates are ignored.
		synchronized (locationListeners) {
			if (!locationListeners.contains(listener)) {
				int pos = 0;
				for (; pos < locationListeners.size(); pos++) {
					FrameListener other = (FrameListener) locationListeners.elementAt(pos);
					if(other != null && other.getPriority() <= listener.getPriority()) {
						break;
					}
				}
				locationListeners.insertElementAt(listener, pos);
			}
		}
	}

	@Override
	public void removeFrameListener(FrameListener listener) {
		synchronized (locationListeners) {
			locationListeners.removeElement(listener);
		}
	}
	
	@Override
	public void addInputListener(ChangeListener list) {
		synchronized (statusListeners) {
			if (!statusListeners.contains(list)) {
				statusListeners.addElement(list);
			}
		}
	}

	@Override
	public void removeInputListener(ChangeListener list) {
		synchronized (statusListeners) {
			statusListeners.removeElement(list);
		}
	}
	
	// Interne Benachrichtigungsmethoden

    protected void adjustAltitude(LocationFix location) {
    	if(location != null && location.isValid()) {
			GeoPoint2 pos = location.getPosition();
			// Negative altitudes are mirrored to positive before the offset is added. For example,
			// -20 with an offset of -47 gives -27.
			int alt = (int) pos.getAltitude();
			if (alt < 0) {
				alt *= -1;
			}
			alt += altitudeOffset;
			pos.setAltitude(alt);
    	}
    }
	
    public static void resetLastLocation() {
    	if(LocationProvider.instance != null) {
        	try {
        		LocationProvider.instance.notifyLocation(LocationProvider.instance.getLastLocation());
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    	}
    }
    
    private void updateMode() {
    	int state = getCurrentState();
        // State 4 leaves lastMode unchanged. Any state other than 1 resets Orientation, and a
        // change into state 1 shows the start screen.
        if (state != 4) {
            if (state != 1) {
                Orientation.state = 0;
            } else if (lastMode != state) {
                GuiMaster.showStartScreen();
            }
            lastMode = state;
        }
    }
    
	private void notifyStatusListeners() {
		for(int i = 0; i < statusListeners.size(); i++) {
			ChangeListener list = (ChangeListener) statusListeners.elementAt(i);
			list.onChanged();
		}
	}

    protected void notifyLocation(LocationFix location) {
    	notifyCallbacks(this, location);
    }
    
    protected void notifyListeners(LocationProvider source) {
    	notifyCallbacks(source, null);
    }
    
    /**
     * Mode and status listeners are updated before the location callbacks. One failing callback is
     * logged and does not stop the rest.
     */
    private void notifyCallbacks(LocationProvider source, LocationFix location) {
    	updateMode();
    	notifyStatusListeners();
    	
		FrameListener callback = null;
    	for(int i = 0; i < locationListeners.size(); i++) {
	    	try {
		    	callback = (FrameListener) locationListeners.elementAt(i);
		    	if(callback != null) {
		    		callback.onLocationUpdate(source, location);
		    	}
	    	} catch(Exception e) {
	    		e.printStackTrace();
	            AppLog.logErrorWithCause("Notify LocationListener failed! " + callback, e);
	    	}
    	}
    }

    /**
	 * Reagiert auf geänderte Settings.
	 */
    @Override
    public synchronized void onMessage(String key) {
        if(key.equals("alt_adjustment")) {
    		int offset = Settings2.getInstance().getInt("alt_adjustment");
    		// Offsets outside the open range -99..99 are ignored, and the previous value is kept.
    		if(offset < 100 && offset > -100) {
    			altitudeOffset = offset;
    		}
    	}
    	
        if(key.equals("coordinate format")) {
    		GeoPoint2.DEFAULT_FORMAT = GeoPoint2.fromSetting(Settings2.getInstance().get("coordinate format"));
        }
    }
    
    public static boolean isTerminalState(int state) {
    	return state == 3 || state == 7;
    }
    
    private static void loadSettings() {
        if (!LocationProvider.initialized)
		{
			// Setting 1 maps to type 1 and setting 2 maps to type 4. Otherwise the type is probed
			// by which classes load: "bn" gives 2, "c" gives 1, and neither gives 0.
			LocationProvider.sourceType = 0;
			try {
				Settings2 ops = Settings2.getInstance();
				
				String extImei = System.getProperty("com.sonyericsson.imei");
				SettingOptions options = new SettingOptions(extImei == null ? SettingOptions.gpsOptions : SettingOptions.gpsDeviceOptions);
		        SettingDefinition gpsCfg = new SettingDefinition(
		            72,
		            3,
		            DeviceInfo.getInstance().settingFlags | 2, "GPS Quelle",
		            "Gibt an, welche GPS Anbindung verwendet werden soll.", options,
		            Settings2.defaultListener);
				ops.register("gps source", "0", gpsCfg);
				int sourceType = ops.getInt("gps source");
				
				// For vendor 5, if no Bluetooth component is present, the stored choice is dropped
				// and auto-probing is used.
				if(DeviceInfo.isVendor(5) && AppHolder.findComponent("Bluetooth") == null) {
					sourceType = 0;
				}
				
				if(sourceType == 1) {
					LocationProvider.sourceType = 1;
				} else if(sourceType == 2) {
					LocationProvider.sourceType = 4;
				} else {
					if(LocationProvider.sourceType == 0) {
					    try {
					        Class.forName("bn");
							LocationProvider.sourceType = 2;
					    }
					    catch (Throwable t) {
					    	try {
					            Class.forName("c");
								LocationProvider.sourceType = 1;
					    	}
					    	catch (Throwable t2) {
								LocationProvider.sourceType = 0;
					    	}
					    }
					}
					// Only set on the auto-probe path; explicit choices leave initialized false
					// until createProvider sets it.
					initialized = true;
				}
			} catch(Exception e) {
				AppLog.logErrorWithCause("LocationProvider init", e);
			}
		}
    }
    
    @Override
    public String toString() {
    	return "LocationProvider";
    }

    @Override
    public boolean equals(Object obj) {
    	// Any object whose toString is "LocationProvider" counts as equal, so all providers
    	// compare equal to each other.
    	return obj != null ? this.toString().equals(obj.toString()) : false;
    }
}
