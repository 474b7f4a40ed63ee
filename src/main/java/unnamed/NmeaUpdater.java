/*
 * Finishes one fix off the receiver thread. The constructor converts the raw location through
 * owner.parseLocation and keeps its attached NMEA text. run merges heading, speed and accuracy
 * into the parsed NMEA fix, updates the owner's lastLocation and failCount, and notifies the
 * shared provider.
 */
package unnamed;

import java.util.StringTokenizer;

import java.util.Date;

class NmeaUpdater implements Runnable {

	final nk owner;
	
	private LocationFix location;
	private String nmeaSentence;
	
	public NmeaUpdater(nk prov, ExtendedLocation locationObject) {
		super();
		this.owner = prov;
		location = null;
		nmeaSentence = null;
		if (locationObject != null) {
		    location = owner.parseLocation(locationObject);
		    // && binds tighter than ||: the fix is dropped when parsing gave null, or when its
		    // quality is -1 and its flags are not 131072, the value ReceiverListener maps to state
		    // 4.
		    if (location == null || location.getQualityLevel() == -1 
		        && locationObject.getFlags() != 131072) {
		        location = null;
		    } else {
		        nmeaSentence = locationObject.getExtraString("application/X-jsr179-location-nmea");
		    }
		}
	}

	@Override
	public void run() {
		if (location != null) {
			try {
				// Texts of 10 characters or fewer are skipped; longer ones are split at each '$'
				// into sentences for the batch parser.
				if(nmeaSentence != null && nmeaSentence.length() > 10) {
					AppLog.writeNmeaLine(nmeaSentence);
				    StringTokenizer tokenizer = new StringTokenizer(nmeaSentence, "$");
				    String[] nmeaLines = new String[tokenizer.countTokens()];
				    int num = 0;
				    while (tokenizer.hasMoreTokens()) {
				        nmeaLines[num] = tokenizer.nextToken();
				        num++;
				    }
				    GpsFix2 nmea = owner.nmeaParser.parseBatch(nmeaLines);
				    if(location != null && nmea != null) {
				        location = owner.applyHeadingSpeed(location, nmea);
				    }
				}
			} catch(Exception e) {
		        AppLog.logErrorWithCause("ERROR:", e);
		        location = null;
			}
		    if(AppLog.isNmeaLogOpen()) {
		        AppLog.writeNmeaLine(DateUtils.formatDateTime(new Date()) + " LOC: " + location);
		    }
		    // A fix not built from NMEA is merged into the previous GpsFix2, which then becomes
		    // the result.
		    if(location != null && !(location instanceof GpsFix2) 
		        && owner.lastLocation instanceof GpsFix2) {
					location = owner.applyHeadingSpeed(location, (GpsFix2)owner.lastLocation);
			}
		}
		
		if(location != null) {
			owner.failCount = 0;
			owner.lastLocation = location;
		    Orientation.update(location);
			LocationProvider.instance.adjustAltitude(location);
			LocationProvider.instance.notifyLocation(location);
		} else {
			owner.failCount++;
			// On the 11th failure in a row the counter and lastLocation are cleared; listeners
			// still receive lastLocation, which is null once cleared.
			if(owner.failCount > 10) {
				// Nachdem 10 Positionen nicht erkannt werden verfahren wir so als wäre
				// erstmalig eine Ortungsposition erforderlich
				owner.failCount = 0;
				owner.lastLocation = null;
			}
			LocationProvider.instance.notifyLocation(owner.lastLocation);
		}
	}
}
