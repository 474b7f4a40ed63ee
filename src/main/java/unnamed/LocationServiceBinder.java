/*
 * A Binder holding one LocationService, fixed at construction.
 */
package unnamed;

import android.os.Binder;

import javax.microedition.location.LocationService;

public class LocationServiceBinder extends Binder {
	final LocationService service;
	
	public LocationServiceBinder(final LocationService service) {
		this.service = service;
	}
}
