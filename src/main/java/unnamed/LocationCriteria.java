/*
 * Exposes Android Criteria under other method names. setSpeedAndBearingRequired sets both flags
 * together.
 */
package unnamed;

import android.location.Criteria;

public class LocationCriteria extends Criteria {
	public LocationCriteria() {
	}
	
	public boolean getCostAllowed() {
		return super.isCostAllowed();
	}
	
	public int getVerticalAccuracy() {
		return super.getAccuracy();
	}

	public int getHorizontalAccuracy() {
		return super.getAccuracy();
	}

	public boolean isAltitudeRequired() {
		return super.isAltitudeRequired();
	}

	public void setHorizontalAccuracy(final int requiredAccuracy) {
		// Android accepts only its accuracy constants here and rejects other values.
		super.setAccuracy(requiredAccuracy);
	}

	public void setVerticalAccuracy(final int verticalAccuracy) {
		// Android keeps one accuracy, so setHorizontalAccuracy(1) then setVerticalAccuracy(2)
		// leaves both getters returning 2.
		super.setAccuracy(verticalAccuracy);
	}

	public void setPowerLevel(final int level) {
		super.setPowerRequirement(level);
	}

	public void setCostAllowed(final boolean allowed) {
		super.setCostAllowed(allowed);
	}

	public void setSpeedAndBearingRequired(final boolean enable) {
		super.setSpeedRequired(enable);
		super.setBearingRequired(enable);
	}

	public void setAltitudeRequired(final boolean enable) {
		super.setAltitudeRequired(enable);
	}
};
