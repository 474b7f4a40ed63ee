/*
 * Predicates for accepting a speed, a count or a whole location fix.
 */
package unnamed;

public interface FixFilter {
   boolean acceptSpeed(float value);
   
   boolean acceptCount(int value);

   boolean accept(LocationFix value);
}
