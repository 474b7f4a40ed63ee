/*
 * Location provider built on a LocationController: startProvider creates the controller and
 * registers a ReceiverListener, and that listener and its NmeaUpdater tasks update state,
 * failCount and lastLocation here. stopProvider detaches the listener and drops the controller.
 * parseLocation and applyHeadingSpeed turn raw fixes into LocationFix objects. state is 3 without
 * a controller, 2 after starting or after repeated non-GPS fixes, and 1 or 4 after a GPS fix.
 */
package unnamed;

import javax.microedition.location.QualifiedCoordinates;

/**
 * Dieser Provider benutzt den im J2ME spezifizierten Zugriff auf die eingebauten
 * GPS Sensoren.
 * 
 */
public class nk extends LocationProvider implements Runnable {
	
    int state = 3;
    LocationController receiver;
    Activatable compassProvider;
    SatelliteLocationListener receiverListener;
    GpsReader2 nmeaParser = new GpsReader2();

    int failCount;
    LocationFix lastLocation; 

    private boolean useCourse;
    private boolean courseAvailable;
    private QualifiedCoordinates lastCoordinates;

	public int restartCount;
	
    /**
     * True only when a particular system property is absent; cleared when creation with criteria
     * fails, which also makes parseLocation report heading -1.
     */
    private boolean agpsEnabled = System.getProperty("com.sonyericsson.imei") == null;
    
	@Override
	public void setOrientationEnabled(boolean enabled) {
		if(compassProvider != null) {
			compassProvider.setActive(enabled);
		}
	}
    

	private void updateCompassProvider() {

		if(receiver != null && receiver instanceof Activatable) {
			compassProvider = (Activatable)receiver;
		}
	}

	@Override
	protected int queryState() {
		if(receiver == null) {
			return 3;
		}
		// With useCourse the controller's own fix state is reported, otherwise the state field
		// kept by ReceiverListener.
		return useCourse ? receiver.getFixState() : state;
	}

	@Override
	public LocationFix getLastLocation() {
		LocationFix result = null;
        
		if(receiver != null) {
			ExtendedLocation loc = receiver.getLastKnownFix();
			// Only fixes that came from GPS are converted; anything else, or no controller, gives
			// null.
			if (loc != null && loc.getFromGps()) {
				result = parseLocation(loc);
			}
		}
		return result;
	}

	@Override
	public boolean supportsOrientation() {
		boolean orient = false;
		try {
			orient = Settings2.getInstance().getBoolean("use orientation");
		} catch(Exception e1) {
		}
		return orient;
	}
    
    @Override
    public boolean hasDirectionPointer() {
        return receiverListener != null;
    }
    
	@Override
	protected void startProvider(int method) {
		try {
			restartCount = 0;
			if (receiver == null) {
				CompassConfig config;
				// Compass config is disabled when the direction pointer setting is 4, enabled when
				// the compass setting is 0, else disabled; it only feeds courseAvailable.
				if (4 == Settings2.getInstance().getInt("direction pointer")) {
				    config = new CompassConfig(0.0F, false, 0.0F, 0.0F);
				} else {
				    if (Settings2.getInstance().getInt("compass") == 0) {
				        config = new CompassConfig(0.0F, true, 0.0F, 0.0F);
				    } else {
				        config = new CompassConfig(0.0F, false, 0.0F, 0.0F);
				    }
				}

				LocationCriteria criteria = new LocationCriteria();
				receiverListener = new ReceiverListener(this);

				if(agpsEnabled) {
				    criteria.setCostAllowed(Settings2.getInstance().getBoolean("agps"));
				    criteria.setSpeedAndBearingRequired(true);
				    criteria.setAltitudeRequired(true);
					if (DeviceInfo.getInstance().hasFlag(2)) {
					    criteria.setPowerLevel(3);
					}
					receiver = LocationController.create(criteria);
					updateCompassProvider();
				}

				// A null result with criteria, or A-GPS not allowed, falls back to the default
				// controller and turns A-GPS off for this provider.
				if (receiver == null) {
					receiver = LocationController.create(null);
					updateCompassProvider();
					agpsEnabled = false;
				}
				if (receiver != null) {
					receiver.startListening(receiverListener, 1, -1, -1);
				    state = 2;
				    courseAvailable = config != null && config.isEnabled();
				} else {
					throw new Exception("No LocationProvider found!");
				}
			} else {
				// Restart path: the existing controller resumes delivering to the same listener,
				// and only a stopped state 3 is moved to 2.
				receiver.startListening(receiverListener, 1, -1, -1);
				if (state == 3) {
					state = 2;
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	@Override
	public void run() {
		LocationProvider.instance.notifyLocation(null);
	}
	
	public void resetReceiver() {
		if(locationListeners != null && receiver != null) {
			synchronized(locationListeners) {
				if(!DeviceInfo.getInstance().hasFlag(4)) {
					receiver.reset();
				}
			}
		}
	}
	
	@Override
	protected void stopProvider() {
		synchronized(locationListeners) {
			if (receiver != null) {
				resetReceiver();
				// Passing a null listener detaches this provider from the controller before the
				// references are dropped.
				receiver.startListening(null, 0, 0, 0);
				state = 3;
				receiverListener = null;
				receiver = null;
				compassProvider = null;
                // Listeners notified here read state 3 through queryState because receiver is
                // already null; stop then sends its forced state 7.
                LocationProvider.instance.notifyLocation(null);
				AppHolder.noop();
			}
		}
	}
	
	/**
	 * Writes the fix into the given NMEA object and returns that same object; course is copied
	 * only if in (0, 360], and speed and accuracy only if positive, so e.g. course 0 keeps the
	 * NMEA value.
	 */
	LocationFix applyHeadingSpeed(LocationFix position, GpsFix2 nmea) {
		nmea.setLocation(position.getPosition());
		float course = position.getCourse();
		float speed = position.getSpeed();
		float accuracy = position.getAccuracy();
		if (!Float.isNaN(course) && (course > 0) && (course <= 360)) {
		    nmea.setCourse(course);
		}
        if(!Float.isNaN(speed) && (speed > 0)) {
            nmea.setSpeed(speed);
        }
        if(!Float.isNaN(accuracy) && (accuracy > 0)) {
        	nmea.setHdop(accuracy);
        }
        return nmea;
	}

	LocationFix parseLocation(ExtendedLocation location) {
		
		QualifiedCoordinates coordinates = location.toQualifiedCoordinates();
        ProviderLocation loc = null;
		int satellites = -1;
		double latitude = coordinates.a();
		double longitude = coordinates.b();
		
        // Fixes with latitude and longitude both within ±0.1 degrees of zero are treated as invalid,
        // and null is returned.
        if (!(latitude < 0.1D && latitude > -0.1D && longitude < 0.1D && longitude > -0.1D)) {
        	
			// Satellite count stays -1 when the extra is missing or not a number.
			String satVal = location.getExtraString("satellites");
			if (satVal != null) {
			    try {
					satellites = Integer.parseInt(satVal);
				} catch (Exception e) {
					// Erwartet
				}
			}
			
			// lastCoordinates is compared by reference: a new coordinates object after an earlier
			// one builds the point from the converter directly, while the first fix or a repeated
			// object goes through toGeoPoint.
			GeoPoint2 position = new GeoPoint2(lastCoordinates != coordinates && lastCoordinates != null ? 
					new CoordinateConverter(coordinates) : new CoordinateConverter(coordinates).toGeoPoint());

			float heading = agpsEnabled ? location.getHeading() : -1.0F;
			float speed = location.getSpeed();
			float hdop = coordinates.d();
			float vdop = coordinates.e();
			
			if (Float.isNaN(hdop)) {
				hdop = 0.0F;
			}
			if (Float.isNaN(vdop)) {
				vdop = 0.0F;
			}

			// Accuracy is the larger of hdop and vdop after NaN becomes 0; e.g. 12.5 and 20.0 give
			// 20.0.
			float accuracy = (hdop > vdop) ? hdop : vdop;
			lastCoordinates = coordinates;
			
			int fixQuality = location.getFlags();
			 
			loc = new ProviderLocation(this, accuracy, position, heading, speed, satellites, fixQuality);
        }
        return loc;
	}

	// Reicht geprüfte Ausnahmen ungeprüft weiter
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Because T is erased, the cast is not checked and the original throwable is thrown as is;
		// the return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
