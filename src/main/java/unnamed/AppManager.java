package unnamed;

/**
 * The app's component holder: it hands out the e-mail sharer and the route opener of the
 * platform, and dispose() releases the registered components.
 */
public class AppManager extends ComponentHolder {
   private static AppManager instance;

   /**
    * Made on the first call. The lock makes concurrent first calls share one instance.
    */
   public static synchronized AppManager getInstance() {
      if (instance == null)
         instance = new AppManager();
      return instance;
   }

   @Override
   public Sharer getSharer() {
      // A new sharer on every call.
      return new EmailSharer();
   }

   @Override
   public RouteOpener getRouter() {
      return new MapsRouteOpener();
   }
}
