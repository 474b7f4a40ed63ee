package unnamed;

/**
 * Describes a visual presentation configuration used by menus.
 */
public class Visualisation {
   /** No visualisation. */
   public static final Visualisation none = null;
   /** Predefined visualisation: transparent overlay. */
   public static final Visualisation transparentOverlay = new Visualisation("TransparentOverlay");

   /**
    * The name is used only in toString.
    */
   private String name;

   /**
    * A private constructor limits instances to the predefined constants; "none" is a null
    * reference, not an instance.
    */
   private Visualisation(String name) {
      this.name = name;
   }

   /**
    * Returns the descriptive name of this visualisation.
    *
    * @return the name, not null
    */
   @Override
   public String toString() {
      return "visualisation: " + this.name;
   }
}
