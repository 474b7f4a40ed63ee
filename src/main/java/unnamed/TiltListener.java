package unnamed;

// Interface to be used for the relaying of tilt notifications
public interface TiltListener
{
   /**
    * Receives the screen-aligned accelerometer x, y and z values, passed in under these parameter
    * names.
    */
   public void onTilt(float pitch, float roll, float yaw);
}
