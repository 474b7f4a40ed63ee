package javax.microedition.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LocationServiceBinder;

/**
 * Service that clients bind to; the binder hands out this service.
 */
public class LocationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new binder holding this service.
		return new LocationServiceBinder(this);
	}
}
