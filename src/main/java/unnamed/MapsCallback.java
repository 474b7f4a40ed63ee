package unnamed;

/**
 * Receives the maps once the network maps are loaded.
 */
public interface MapsCallback
{
   /**
    * Maps and atlases come alike as ItemRenderer entries.
    */
   void onMapsLoaded(ItemRenderer[] maps);
}
