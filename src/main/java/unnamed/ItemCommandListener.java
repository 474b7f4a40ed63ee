/*
 * Callback that receives a command together with its Item.
 */
package unnamed;

public interface ItemCommandListener {
    void onItemCommand(Segment c, Item item);
}
