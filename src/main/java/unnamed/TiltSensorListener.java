/*
 * Receives the events of the registrations made by TiltSensor.start, but acts only on
 * accelerometer readings. Magnetometer events are ignored. Each accelerometer event refreshes
 * TiltSensor.rotation from the display, remaps the device axes to the screen axes, and passes x,
 * y, z to TiltSensor.listener as its pitch, roll and yaw arguments.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

final class TiltSensorListener implements SensorEventListener
{
   /**
    * Kept across events, so a rotation value outside the four cases forwards the previous event's
    * values.
    */
   private float x = 0, y = 0, z = 0;


   @Override
   public void onAccuracyChanged(android.hardware.Sensor     sensor,
                                 int                         accuracy  )
   { }

   @Override
   public void onSensorChanged(SensorEvent event)
   {
      if(Sensor.TYPE_ACCELEROMETER == event.sensor.getType())
      {
          WindowManager window =   (WindowManager) MIDlet.a().getSystemService(Context.WINDOW_SERVICE);
          TiltSensor.rotation =  window.getDefaultDisplay().getRotation();

          // Map the axes to the current screen orientation
          switch(TiltSensor.rotation)
          {
                case Surface.ROTATION_0:
                    x = (float) event.values[0];
                    y = (float) event.values[1];
                    z = (float) event.values[2];
                    break;

                // Example: a raw reading of (3, 4, 9.8) becomes x=-4, y=3, z=9.8. z is never
                // remapped, because each case only turns the axes within the screen plane.
                case Surface.ROTATION_90:
                   y = (float) event.values[0];
                   x = (float) - event.values[1];
                   z = (float) event.values[2];
                   break;

                case Surface.ROTATION_180:
                   x = (float)-event.values[0];
                   y = (float)-event.values[1];
                   z = (float) event.values[2];
                   break;

                case Surface.ROTATION_270:
                   y = (float)-event.values[0];
                   x = (float) event.values[1];
                   z = (float) event.values[2];
                   break;
          }
          // Requires TiltSensor.start to have stored a listener first. A null listener would throw
          // here on the sensor delivery thread.
          TiltSensor.listener.onTilt(x, y, z);
      }
   }
}
