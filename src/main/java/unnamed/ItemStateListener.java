/*
 * Callback told which Item changed state.
 */
package unnamed;

public interface ItemStateListener {
    void onItemStateChanged(Item item);
}
