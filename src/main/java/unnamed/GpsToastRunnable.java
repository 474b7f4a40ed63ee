/*
 * Shows a long toast asking the user to turn on GPS in the system settings.
 */
package unnamed;

import android.widget.Toast;

import javax.microedition.midlet.MIDlet;

class GpsToastRunnable implements Runnable
{
	final LocationController owner;
	
	GpsToastRunnable(final LocationController owner)
	{
		this.owner = owner;
	}
	
	public void run() {
		Toast.makeText(MIDlet.a, "Bitte in den Systemeinstellungen \n das GPS aktivieren!", Toast.LENGTH_LONG).show();
	}
}
