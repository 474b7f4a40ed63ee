package unnamed;

/**
 * Told how the map view's tiles stand: 1 view ready, 2 tiles loading, 3 moved after loading,
 * 4 edge reached (next map).
 */
public interface MapEventListener {
   /**
    * state is one of the four codes above; a new code needs every listener to handle it.
    */
   void onStateChanged(int state);
}
