package unnamed;

/**
 * Declares an active / inactive state.
 */
public interface Activatable {
   /**
    * Switches the implementation between its active and inactive states.
    */
   void setActive(boolean b);
}
