/*
 * Static wrapper around the Android sensor service. isSupported lazily caches whether an
 * accelerometer exists, using the context from MIDlet.a(). start registers one shared
 * TiltSensorListener for both the accelerometer and the magnetometer, records the display rotation
 * and stores the listener. stop unregisters them. All state is static and shared with
 * TiltSensorListener, which reads the listener and writes the rotation.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

public class TiltSensor
{

  /**
   * Read by TiltSensorListener on every accelerometer event and assigned by start.
   */
  static TiltListener listener;

  private static SensorManager sensorManager=null;
  private static Sensor        magnetometer=null;
  private static Sensor        accelerometer = null;
  private static Boolean       hasSensors = null;
  private static float         smoothing=0.2f;
  private static int           delay=1000;
  /**
   * Surface rotation constant of the default display, written by start and refreshed by
   * TiltSensorListener on each accelerometer event.
   */
  static int           rotation=0;
  private static boolean running=false;



  /**
   * A single instance serves both registrations, so one unregisterListener call in stop removes
   * both.
   */
  private static  SensorEventListener sensorListener = new TiltSensorListener();

  public static int getRotation2()
  {
    return rotation;
  }

  public static void stop()
  {
    // Cleared first, so the flag is false even when unregistering throws, since that exception is
    // swallowed.
    running = false;

    try
    {
        if (sensorManager!=null)
          if (sensorListener!=null)
              sensorManager.unregisterListener(sensorListener);
    }
    catch(Exception ex){}
  }


  public static boolean isSupported()
  {

    // Computed only once. A null context caches FALSE, so later calls never retry.
    if(hasSensors == null) {
          Context ctx = MIDlet.a();
          if (ctx != null) {

              sensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);

              // Only the accelerometer is checked, although start also uses the magnetometer.
              boolean hasSensors = new Boolean(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0);
              TiltSensor.hasSensors = new Boolean(hasSensors);

          }
          else
          {
            TiltSensor.hasSensors = Boolean.FALSE;
          }
    }


    return TiltSensor.hasSensors.booleanValue();
  }


  public static void start(TiltListener listener)
  {
    sensorManager = (SensorManager) MIDlet.a().getSystemService(Context.SENSOR_SERVICE);

    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    running = sensorManager.registerListener(sensorListener,
                                   accelerometer,
                                   SensorManager.SENSOR_DELAY_GAME);


    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // If the accelerometer registration failed, the short-circuit && skips registering the
    // magnetometer at all.
    running = running && sensorManager.registerListener(sensorListener,
                                         magnetometer,
                                         SensorManager.SENSOR_DELAY_GAME);

    WindowManager window =   (WindowManager) MIDlet.a().getSystemService(Context.WINDOW_SERVICE);
    rotation =  window.getDefaultDisplay().getRotation();

    TiltSensor.listener = listener;
   }


}
