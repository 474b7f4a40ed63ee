/*
 * Switches a LocationController's updates on the UI thread. A stopping run removes the updates and
 * status listeners and deactivates the controller; any other run re-registers the controller's
 * listener at the given interval.
 */
package unnamed;

import android.location.LocationManager;

class GpsUpdateRunnable implements Runnable
{
	final LocationController owner;
	final boolean stopping;
	final LocationController gpsListener;
	final long interval;

	GpsUpdateRunnable(final LocationController owner,
			final boolean stopping, final LocationController gpsListener, final long interval)
	{
		this.owner = owner;
		this.stopping = stopping;
		this.gpsListener = gpsListener;
		this.interval = interval;
	}

	public void run()
	{
		if (stopping)
		{
			if (owner.locationManager != null)
			{
				owner.locationManager.removeUpdates(owner.listener);
				// The GNSS callback exists only from API 24; below that the GpsStatus listener is
				// removed, matching how it was added.
				if (owner.gnssCallback != null) owner.locationManager.unregisterGnssStatusCallback(owner.gnssCallback);
				else owner.locationManager.removeGpsStatusListener(gpsListener);
			}
			owner.setActive(false);
			owner.listener = null;
		}
		else
		{
			// A start run with no listener does nothing.
			if (owner.listener != null)
			{
				// Removing first drops earlier provider registrations, so only the current
				// provider and possibly network remain.
				owner.locationManager.removeUpdates(owner.listener);
				owner.locationManager.requestLocationUpdates(owner.provider,
				// minimum time, in milliseconds
				interval,
				// minimum distance, in meters
						0f, owner.listener);
				// Network updates are added only when cost is allowed and the network provider is
				// on. They reach the same listener, which tells them apart by provider name.
				if (owner.criteria.getCostAllowed() &&
						owner.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
					owner.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							// minimum time, in milliseconds
							interval,
							// minimum distance, in meters
							0f, owner.listener);
				}
				if (owner.gnssCallback != null) owner.locationManager.registerGnssStatusCallback(owner.gnssCallback);
				else owner.locationManager.addGpsStatusListener(gpsListener);
			}
		}
	}
}
