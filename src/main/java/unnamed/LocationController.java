/*
 * Drives location and compass input for one SatelliteLocationListener. The constructor picks the
 * GPS provider and posts a toast if it is off. startListening stores the listener and posts a
 * GpsUpdateRunnable that registers it for location and GPS or GNSS status events. Status events
 * set the listener's state and deliver fixes, and every third satellite event recounts used
 * satellites when fixes lack a count. Orientation events update CompassConfig and deliver
 * heading-only updates, while setActive registers or unregisters listener.controller for them.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.Display;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

public class LocationController implements SensorEventListener, GpsStatus.Listener, Activatable {
	String provider;
	LocationManager locationManager;
	LocationCriteria criteria;
	SatelliteLocationListener listener;
	// used as fallback incase bundle is not delivered
	int satelliteCount;
	/**
	 * Newest raw location: written by getLastKnownFix and the listener's onLocationChanged, and
	 * cleared on out-of-service status.
	 */
	Location lastLocation;
	/**
	 * Set by the listener when fix extras carry no satellite count; only then are satellites
	 * counted here.
	 */
	boolean satelliteFallback;
	/**
	 * Counts status events while a listener exists, so recounts run on events 0, 3, 6 and so on.
	 */
	int gpsEventCount;
	GpsStatus gpsStatus;
	CompassConfig sensorState;
	SensorManager sensorManager;
	int lastHeading;
	// Android refuses GpsStatus listeners above R (API 30); from N (API 24) on, the GNSS callback
	// hands the same events to onGpsStatusChanged and counts the satellites itself.
	final GnssStatus.Callback gnssCallback = Build.VERSION.SDK_INT < 24 ? null : new GnssStatus.Callback() {
		public void onStarted() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
		public void onStopped() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
		public void onFirstFix(int ttffMillis) { onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
		public void onSatelliteStatusChanged(GnssStatus status) {
			// The same every-third-event recount as the GpsStatus path, counting satellites used
			// in the fix.
			if (listener != null && satelliteFallback && (gpsEventCount % 3) == 0) {
				int i = 0;
				for (int s = 0; s < status.getSatelliteCount(); s++) {
					if (status.usedInFix(s)) {
						++i;
					}
				}
				satelliteCount = i;
			}
			if (listener != null) {
				gpsEventCount = gpsEventCount + 1;
			}
		}
	};
	
	public LocationController(LocationCriteria criteria)
	{
		// Fields start null, so these assign the LocationManager and the GPS provider.
		if(locationManager == null)
			locationManager = (LocationManager)MIDlet.a().getSystemService(Context.LOCATION_SERVICE);
		this.criteria = criteria != null ? criteria : new LocationCriteria();
		if(provider == null)
		{
			provider = LocationManager.GPS_PROVIDER;
		}
		// A disabled provider only triggers the toast; construction still completes.
		if(!locationManager.isProviderEnabled(provider))
		{
			MIDlet.a.runOnUiThread(new GpsToastRunnable(this));
		}
		sensorState = CompassConfig.getInstance();
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Events are ignored without a listener. First fix sets state 1 and delivers the last known
	 * fix; started sets 2 and stopped sets 3, both delivering null.
	 */
	public void onGpsStatusChanged(int event) {
		if( listener != null )	{
			switch(event)
			{
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					listener.state = 1;
					listener.deliverFix(this, getLastKnownFix());
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					listener.state = 2;
					listener.deliverFix(this, null);
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					listener.state = 3;
					listener.deliverFix(this, null);
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					if( satelliteFallback && ((gpsEventCount % 3) == 0) ) {
						// Passing the previous GpsStatus lets the manager refill that object.
						gpsStatus = locationManager.getGpsStatus( gpsStatus );
						if( gpsStatus != null ) {
							// count the number of satellites used for fix
							Iterable<GpsSatellite> sats = gpsStatus.getSatellites();
							int i = 0;
							for( GpsSatellite satellite : sats ) {
								if( satellite.usedInFix() ) {
									++i;	          
								}
							}
							satelliteCount = i;
						}
					}
					// satellites are recounted only on every third status event
		            gpsEventCount = gpsEventCount + 1;
					break;
			}
		}
	}

	
	/**
	 * @return The display rotation in degrees
	 */
	private static int getDisplayRotation(){
	  WindowManager window = (WindowManager)MIDlet.a().getSystemService(Context.WINDOW_SERVICE);
	  Display d = window.getDefaultDisplay();
	  // getRotation gives a quarter-turn index from 0 to 3, so index 3 becomes 270 degrees.
	  int rotation = d.getRotation() * 90;
	  return rotation;
	}

	public void onSensorChanged(SensorEvent event) {
		if(event.values != null)
		{
			// values[0] is the orientation sensor's azimuth in degrees; the fraction is dropped.
			int heading = (int)event.values[0];
			// react only when the heading differs from the stored one
			if( listener != null && Orientation.difference( (int) sensorState.heading, heading ) > 0) {
				// Display rotation is added and wrapped, so azimuth 300 on a display rotated 90
				// stores 30.
				sensorState.heading = (heading + getDisplayRotation()) % 360;
				sensorState.pitch = event.values[1];
				sensorState.roll = event.values[2];
				// update listener unless moving with a fix
				if( listener.state != 1 || lastLocation == null || lastLocation.getSpeed() < 1.0F) {
					listener.deliverFix( null, null );
				}
			}
			// Stores every raw reading, even ones that left the stored heading unchanged.
			lastHeading = heading;
		}
	}
	
	public static LocationController create(LocationCriteria criteria) {
		return new LocationController(criteria);
	}
	
	public int getFixState() {
		// With no listener the state reads as 3.
		return listener != null ? listener.state : 3;
	}
	
	public void startListening(SatelliteLocationListener listener, int x, int y, int z) {
		// Stopping needs a null argument while a listener is registered. A null argument with none
		// registered posts a runnable that does nothing.
		final boolean stopListening = listener == null && this.listener != null;
		if(listener != null)
		{
			this.listener = listener;
			this.listener.controller = this;
		}
		// Only x is used, as x times 500 ms: x 4 gives a 2000 ms minimum interval. y and z are
		// ignored.
		final long interval = x * 500;
		final LocationController gpsListener = this;
		
		ScreenManager.instance.runOnUiThread( new GpsUpdateRunnable( this, stopListening, gpsListener, interval ) );
	}
	
	@Override
	public void setActive(boolean active) {
		try {
			if(active)	{
				// Registers only when a compass exists and either no registration is flagged or
				// the manager is missing. Exceptions from either branch are swallowed by the
				// catch.
				if( CompassConfig.compassAvailable && ( !CompassConfig.listenerRegistered || sensorManager == null ) )
				{
					if( sensorManager == null ) {
						sensorManager = ((SensorManager) MIDlet.a().getSystemService(Context.SENSOR_SERVICE));
					}
					if(sensorManager != null && listener.controller != null) {
						sensorManager.registerListener(listener.controller, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
						CompassConfig.listenerRegistered = true;
					}
				}
			}
			else
			{
				if(sensorManager != null && listener.controller != null )
				{
					sensorManager.unregisterListener(listener.controller);
				}
				// The flag is cleared even when there was no manager to unregister from.
				CompassConfig.listenerRegistered = false;
			}
		} catch(Exception e) {}
	}
	
	public void reset() {
		
	}
	
	public ExtendedLocation getLastKnownFix() {
		ExtendedLocation fix = null;
		// Starts from GPS's last location, which counts as GPS-derived only while the listener is
		// in state 1. A null location returns null without trying the network.
		lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(lastLocation != null) {
			fix = new ExtendedLocation(lastLocation, getFixState() == 1);
			if (!fix.getFromGps()) {
				// Outside state 1, with cost allowed and network on, the network's last location
				// replaces it with fromGps true and flag 131072, as live network fixes get.
				if( this.criteria.getCostAllowed() && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (lastLocation != null) {
						fix = new ExtendedLocation(lastLocation, true);
						fix.setFlags(131072);
					}
				}
			}
		}
		return fix;
	}
}
