/*
 * Shares one system orientation-sensor registration among the heading listeners of a single
 * instance. The first listener added registers this object with the sensor manager, and removing
 * the last one unregisters it and drops the manager. Each sensor event becomes one heading per
 * listener, adjusted by that listener's own orientation.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/** The compass for the 3D map: the orientation sensor runs while a listener is added. */
public class OrientationSensor implements SensorEventListener {
	private static OrientationSensor instance;
	private final Vector listeners = new Vector();
	private SensorManager sensorManager;

	public static synchronized OrientationSensor getInstance() {
		if (instance == null) {
			instance = new OrientationSensor();
		}
		return instance;
	}

	public synchronized void addListener(OrientationListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.addElement(listener);
		// Only the first listener starts the sensor; later listeners share the registration that
		// is already running.
		if (listeners.size() == 1) {
			Context ctx = MIDlet.a();
			if (ctx != null) {
				sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
				Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				if (sensor != null) {
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
				}
			}
		}
	}

	public synchronized void removeListener(OrientationListener listener) {
		listeners.removeElement(listener);
		if (listeners.isEmpty() && sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		Object[] targets;
		synchronized (this) {
			// The snapshot is taken under the lock, so listeners can be added or removed while
			// headings are delivered without holding it.
			targets = listeners.toArray();
		}
		for (int i = 0; i < targets.length; i++) {
			OrientationListener l = (OrientationListener) targets[i];
			// The azimuth plus the view's turn, wrapped to one circle: 350 + 90 gives 440 % 360 =
			// 80.
			l.setHeading((event.values[0] + l.getOrientation()) % 360.0F);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// the heading is passed on whatever the accuracy
	}
}
