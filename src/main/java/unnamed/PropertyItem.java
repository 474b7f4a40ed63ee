package unnamed;

/**
 * A form item of the settings viewer that writes its shown value to its setting.
 */
public interface PropertyItem {
   /**
    * Implementations write the item's current shown value to the setting it stands for.
    */
   void applyValue();
}
