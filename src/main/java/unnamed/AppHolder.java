/*
 * Holds the single global App in a static field and routes component registration, lookup and
 * notification through that App's component vector. It also keeps a full-version flag and sets
 * PlayTimer feature flags from LicenseManager. Most methods dereference the app without a null
 * check, so setApp must run first.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class AppHolder {
   public static App app;

   public static boolean fullVersion;

   public static void setApp(App app) {
      AppHolder.app = app;

      // A newly set app starts with an empty component vector, so earlier registrations do not
      // carry over.
      if (AppHolder.app != null && AppHolder.app.getComponents() != null)
         AppHolder.app.getComponents().removeAllElements();
   }

   public static void updateTimers(boolean force) {
      // The flag latches: once true, the license is no longer queried.
      if (!fullVersion)
         fullVersion = LicenseManager.getInstance().hasFullLicense();

      // Flag 7 sets bits 1, 2 and 4 in one call.
      if (force || fullVersion)
         PlayTimer.setFlag(7);

      // Each of these license bits is set at most once and is never cleared here.
      if (!PlayTimer.hasFlag(16) && LicenseManager.getInstance().hasMap3dLicense())
         PlayTimer.setFlag(16);

      if (!PlayTimer.hasFlag(8) && LicenseManager.getInstance().hasTourLicense())
         PlayTimer.setFlag(8);
   }

   public final static App getApp() {
      return AppHolder.app;
   }

   public static Object findComponent(Object comp) {
      Object retVal = null;

      Enumeration e = AppHolder.app.getComponents().elements();

      while (e.hasMoreElements()) {
         Object cur = e.nextElement();

         // Matches with equals and returns the stored instance rather than the argument; the
         // result is null when nothing matches.
         if (cur.equals(comp)) {
            retVal = cur;

            break;
         }
      }

      return retVal;
   }

   public static void registerComponent(Object comp) throws LocalizedException {
      Vector components = AppHolder.app.getComponents();

      // contains also uses equals, so an equal but distinct object counts as a duplicate and
      // throws.
      if (components.contains(comp))
         throw new LocalizedException("0001 registerComponent(\"@\") failed, already registered!", comp.toString());

      components.addElement(comp);
   }

   public static void notifyComponents(int action, Object params) {
      Enumeration e = AppHolder.app.getComponents().elements();

      while (e.hasMoreElements()) {
         Object cur = e.nextElement();

         // Entries that are not Notifiable are skipped.
         if (cur != null && cur instanceof Notifiable)
            ((Notifiable)cur).onNotify(action, params);
      }
   }

   /**
    * Rejects what the caller does not accept: throws when the condition does not hold.
    */
   public static void check(boolean condition) {
      if (!condition)
         throw new IllegalArgumentException("check failed");
   }

   public static boolean isFullVersion() {
      return fullVersion;
   }

   public static boolean isNetworkAvailable() {
      // Any value for the "Net" option, even an empty one, counts as available.
      return AppHolder.app.readOption("Net") != null;
   }

   public static void clearApp() {
      AppHolder.app = null;
   }

   public static final void noop() {
   }

}
