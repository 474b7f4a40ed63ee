package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Provides platform-related system property lookups.
 */
public class PlatformInfo {
   /**
    * Reads a system property by name; "microedition.platform" is read from the MIDlet's "Platform" value.
    *
    * @param name the system property name
    * @return the property value, or null if unavailable
    */
   public static String getSystemProperty(String name) {
      String r;

      // Only this property name takes the MIDlet path; every other name goes to
      // System.getProperty.
      if ("microedition.platform".equals(name)) {
         MIDlet midlet = MIDlet.a();

         // Yields null when no MIDlet instance is available instead of throwing.
         r = (midlet != null ? midlet.a("Platform") : null);
      } else
         r = System.getProperty(name);
      return r;
   }

}
