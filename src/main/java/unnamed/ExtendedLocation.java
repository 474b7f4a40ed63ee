/*
 * Copies an Android Location and adds a GPS-origin flag, an int flag word and optional extras, and
 * converts the result to QualifiedCoordinates.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import javax.microedition.location.QualifiedCoordinates;

public class ExtendedLocation extends android.location.Location {
	int flags;
	boolean fromGps;

	public ExtendedLocation(Location loc, boolean fromGps)
	{
		this(loc, fromGps, null);
	}

	public ExtendedLocation(Location loc, boolean fromGps, Bundle extras)
	{
		super(loc);
		// Null extras keep whatever extras the copied location already carried.
		if(extras != null)
			super.setExtras(extras);
		this.fromGps = fromGps;
	}

	public boolean getFromGps() {
		return fromGps;
	}

	public QualifiedCoordinates toQualifiedCoordinates() {
		// Coordinates narrow from double to float, and one accuracy value serves as both
		// horizontal and vertical accuracy.
		return new QualifiedCoordinates((float)getLatitude(), (float)getLongitude(), (float)getAltitude(), getAccuracy(), getAccuracy());
	}

	public float getSpeed()
	{
		return super.getSpeed();
	}

	public float getHeading()
	{
		// Heading maps to Android's bearing.
		return super.getBearing();
	}

	public void setFlags(final int flags)
	{
		this.flags = flags;
	}

	public int getFlags()
	{
		return flags;
	}

	public String getExtraString(String key)
	{
		// Gives the extra's toString text, or null when there are no extras or no entry for key.
		String value = null;
		Bundle extra = super.getExtras();
		if(extra != null)
		{
			Object obj = extra.get(key); 
			if(obj != null)
				value = obj.toString();
		}
		return value;
	}
}
