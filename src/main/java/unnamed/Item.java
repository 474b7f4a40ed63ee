/*
 * Contract for form items: commands and command or state listeners are attached, the label and
 * layout are set, and each item exposes its Android View and a Vector of components.
 */
package unnamed;

import android.view.View;

import java.util.Vector;

public interface Item {
    void append(Segment command);
    void setItemCommandListener(ItemCommandListener listener);
    void setItemStateListener(ItemStateListener listener);
    void setLabel(String label);
    void setLayout(int attributes);
    ItemCommandListener getCommandListener();
    String getLabel();
    View getView();
    Vector getComponents();
}
