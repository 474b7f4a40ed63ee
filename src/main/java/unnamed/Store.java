package unnamed;

/**
 * Registers entries under string keys.
 */
public interface Store {
   /**
    * Returns a handle that contains() can check later.
    */
   Object register(String key, String category, Callback callback,
         Object value);

   boolean contains(Object ref);

   void flush();

}
