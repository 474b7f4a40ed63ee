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
   int append(MenuItem item);

   /**
    * Looks up the identifier of a menu entry by its label.
    *
    * @param label the item label
    * @return the matching identifier
    */
   int indexOfItem(String label);

   /**
    * Applies the given visualisation to this registry.
    *
    * @param v the visualisation to apply
    */
   void setVisualisation(Visualisation v);

}
