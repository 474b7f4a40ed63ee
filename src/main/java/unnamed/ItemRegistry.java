package unnamed;

/**
 * Manages a collection of menu entries.
 */
public interface ItemRegistry {
   /**
    * Registers a menu entry.
    *
    * @param item the entry to register
    * @return the identifier of the entry
    */
   int register(MenuItem item);

   /**
    * Looks up the identifier of a menu entry by its label.
    *
    * @param label the item label
    * @return the matching identifier
    */
   int findId(String label);

   /**
    * Applies the given visualisation to this registry.
    *
    * @param v the visualisation to apply
    */
   void apply(Visualisation v);

}
