/*
 * Callback that receives each location fix a producer passes on.
 */
package unnamed;

public interface FixListener {

    void onFix(LocationFix fix);

}
