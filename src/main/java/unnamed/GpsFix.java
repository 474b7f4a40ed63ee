/*
 * A location fix that can also tell whether it carries a position and whether it carries a time.
 */
package unnamed;

public interface GpsFix extends LocationFix {
   boolean hasPosition();

   boolean hasTime();
}
