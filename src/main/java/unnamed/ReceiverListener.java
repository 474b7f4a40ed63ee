/*
 * Callback for each fix the LocationController delivers. While a shared provider exists it drives
 * the blink and compass rotation and hands GPS fixes to an NmeaUpdater task. After repeated
 * non-GPS fixes it queues the owner's run. Once no provider exists it detaches the receiver from
 * the owner.
 */
package unnamed;

import javax.microedition.location.QualifiedCoordinates;

/**
 * Empfängt die Positionsupdates des GPS Empfängers und gibt sie an den
 * Provider weiter.
 * 
 */
class ReceiverListener extends SatelliteLocationListener {
    
    final nk owner;
    
	ReceiverListener(nk prov) {
		super();
		this.owner = prov; 
	}

	@Override
	public void deliverFix(LocationController loc, final ExtendedLocation locationObject) {
		QualifiedCoordinates rawCoordinates = null;
		if(LocationProvider.instance != null) {
			LocationProvider.toggleBlink();
			try {
				if (Orientation.isActive()) {
					CompassConfig config = CompassConfig.getInstance();
					Orientation.setRotation(config.getRotation());
				}
			} catch(Exception e) {
				// Ignorieren
			}
			if (locationObject != null) {
				try {
					// Conversion failures are ignored and treated like a fix without coordinates.
					rawCoordinates = locationObject.toQualifiedCoordinates();
				} catch (Exception e) {
					// Ignorieren
				}
				if (rawCoordinates != null && locationObject.getFromGps()) {
					// Wenn die Position von einem Satellitenereignis stammt
					// und im Object eine GPS Referenz enthalten ist.
					owner.restartCount = 0;
					owner.state = locationObject.getFlags() == 131072 ? 4 : 1;
					
					NmeaUpdater task = new NmeaUpdater(owner, locationObject);
					TaskExecutor.execute(task, 123);
	    		} else {
	    			// Location contains no GPS fix
	    			if (owner.restartCount < 2) {
	    				// The first two non-GPS fixes in a row only count up and pause 10 ms; the
	    				// third takes the else branch, sets state 2 and queues nk.run, which
	    				// notifies a null location. The cast there assumes the shared provider is
	    				// an nk.
	    				owner.restartCount++;
	    				try { Thread.sleep(10); } catch(Exception e) { }
	    			} else {
						if(LocationProvider.instance != null) {
							owner.restartCount = 0;
		    				owner.state = 2;
							TaskExecutor.execute((nk) LocationProvider.instance, 123);
						}
	    			}
	    		}
			} else { 
				if(loc == null) {
					LocationProvider.instance.notifyListeners(null);
				} else if (LocationProvider.instance != null) {
					LocationProvider.instance.notifyListeners(LocationProvider.instance);
				}
			}
		} else {
			if(owner.receiver != null) {
				owner.receiver.startListening(null, 0, 0, 0);
				owner.state = 3;
				owner.receiverListener = null;
				owner.receiver = null;
				owner.compassProvider = null;
			}
		}
	}    
}
