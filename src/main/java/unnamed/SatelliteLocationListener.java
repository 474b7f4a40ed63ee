/*
 * Base LocationListener that turns fixes and provider status into ExtendedLocation deliveries
 * through deliverFix, tracking state 1, 2, 3 or 4 and a satellite count. Each fix first passes
 * through handleExtras, which reads the count from extras or falls back to the controller's count
 * and may move the state. controller must be set before callbacks arrive, as
 * LocationController.startListening does.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

public abstract class SatelliteLocationListener implements LocationListener {
	LocationController controller;
	int state;
	/**
	 * The last extras that held a count, or the initial empty Bundle; attached to delivered fixes.
	 */
	Bundle extras;
	Location lastLocation;
	public final String satellitesKey = "satellites";
	public abstract void deliverFix(LocationController controller, ExtendedLocation loc);
	
	public SatelliteLocationListener()
	{
		extras = new Bundle();
	}
	
	public void onLocationChanged(Location location) {
		String provider = location.getProvider();
		handleExtras(location.getExtras());
		// Read after handleExtras, so a state change made there applies to this fix.
		boolean gpsFix = state == 1;
		// Network fixes deliver only outside state 1, setting state 4 and flag 131072. Other
		// providers always deliver, marked fromGps only in state 1.
		if ("network".equals(provider)) {
            if (!gpsFix) {
            	state = 4;
                ExtendedLocation loc = new ExtendedLocation(location, true, extras);
                loc.setFlags(131072);
                deliverFix(controller, loc);
            }
		} else {
			ExtendedLocation loc = new ExtendedLocation(location, gpsFix, extras);
            deliverFix(controller, loc);
		}
		// Keeps the controller's previous location before replacing it with this one.
		lastLocation = controller.lastLocation;
		controller.lastLocation = location;
	}

	public void handleExtras(final Bundle intent)
	{
		// read satellite count from intent
		int satellites = -1;
		if(intent != null) {
			satellites = intent.getInt(satellitesKey, -1);
			if(satellites != -1)
			{
				// A bundle with a count replaces extras and switches off the controller's
				// counting.
				extras = intent;
				controller.satelliteFallback = false;
			}
			else
			{
				controller.satelliteFallback = true;
			}
		} else {
			// With no bundle the previous extras are read, but counting still switches on.
			satellites = extras.getInt(satellitesKey, -1);
			controller.satelliteFallback = true;
		}
		// if satellites not in intent -> look into controller's fallback
		if(satellites == -1)
		{
			// If extras lack the key and the controller counted 5, then 5 is stored and used
			// below.
			satellites = controller.satelliteCount;
			extras.putInt(satellitesKey, satellites);
		}
		// change state when satellite found or lost
		if(state == 1 && satellites == 0)
		{	
			state = 2;
			deliverFix(controller, null);
		}
		// State 4 with a count of 3 moves to 1 and delivers the last known fix carrying these
		// extras.
		if((state == 2 || state == 4) && satellites > 0)
		{
			state = 1;
			ExtendedLocation loc = controller.getLastKnownFix();
			if(extras != null && loc != null) {
				loc.setExtras(extras);
			}
			deliverFix(controller, loc);
		}
	}
	
	public void onProviderDisabled(String provider) {
		// Any disabled provider delivers null without changing state.
		deliverFix(controller, null);
	}


	public void onProviderEnabled(String provider) {
	}


	/**
	 * AVAILABLE reads the status bundle for a count; OUT_OF_SERVICE sets 3 and clears the
	 * controller location without delivering; TEMPORARILY_UNAVAILABLE sets 2 and delivers null.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch(status)
		{
		case LocationProvider.AVAILABLE:
			handleExtras(extras);
			break;
		case LocationProvider.OUT_OF_SERVICE:
			state = 3;
			controller.lastLocation = null;
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			state = 2;
			deliverFix(controller, null);
			break;
		}
	}

}
