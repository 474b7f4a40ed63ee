package unnamed;

/**
 * Entry of a menu bar drawn on the map: the bottom MenuPane (MENU, SUCHE, ZOOM, ...) and the
 * MenuBar toolbar on top (TRACK, STATISTIK, 3D, ...). It has an id that is also its action,
 * an icon, a label and state flags, and it can hold the ChoiceList that opens from it.
 * Flags are bit masks: 1 shown in the menu bar, 2 checked, 4 and 8 its list is open,
 * 32 drawn as an icon item at the right end of the bar.
 */
public class MenuItem5 {

    /** Id the menus find the item by; the listeners switch on it as the action */
    public int id;

    /** Name of the icon, loaded through ImageLoader.getIcon */
    public String iconName;

    public String label;

    public int flags;

    /** A tap on the toolbar toggles the checked flag 2 */
    public boolean toggleable;

    /** The toolbar places the item from the right end instead of the left */
    public boolean alignRight;

    /** Whether the toolbar shows the item */
    public boolean visible;

    /** Touch area set by the last layout, null while the item is not shown */
    public Rect2 hitArea;

    /** The list that opens from the item (a ChoiceList), or null */
    public Object attached;

    /** The menu pane that holds the item */
    public MenuPane owner;

    /** Left edge and width of the item as laid out; its list opens above that span */
    public int textX;
    public int textWidth;

    public MenuItem5(int id, String iconName, String label, int flags) {
        this(id, iconName, label, flags, false);
    }

    public MenuItem5(int id, String iconName, String label, int flags, boolean toggleable) {
        this(id, iconName, label, flags, toggleable, false);
    }

    /**
     * visible starts false and hitArea null until a layout sets them.
     */
    public MenuItem5(int id, String iconName, String label, int flags, boolean toggleable, boolean alignRight) {
        this.id = id;
        this.iconName = iconName;
        this.label = label;
        this.flags = flags;
        this.toggleable = toggleable;
        this.alignRight = alignRight;
    }

    /**
     * True when any bit of the mask is set.
     */
    public boolean hasFlag(int mask) {
        // E.g. hasFlag(12) is true while the list is open through either bit 4 or bit 8.
        return (flags & mask) != 0;
    }

    public void setFlag(int mask) {
        flags |= mask;
    }

    public void clearFlag(int mask) {
        // Only the bits of the mask are cleared; the others stay.
        flags &= ~mask;
    }

    public boolean isChecked() {
        return hasFlag(2);
    }

    public boolean isIconItem() {
        return hasFlag(32);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Icon of the selected item.
     */
    public String getActiveIcon() {
        return iconName;
    }

    /**
     * Icon of the item while not selected; every item has the one icon, and the menus show the
     * selection by raising it or drawing it opaque.
     */
    public String getInactiveIcon() {
        return iconName;
    }

    public boolean hasTwoIcons() {
        // False unless a subclass gives different icons; iconName must not be null here.
        return !getActiveIcon().equals(getInactiveIcon());
    }

    /**
     * Touch area from the left, top, right and bottom edges, as MenuPane.setHitArea sets it.
     */
    public void setBounds(int x1, int y1, int x2, int y2) {
        // Each call replaces the area with a new Rect2.
        hitArea = new Rect2(x1, y1, x2, y2);
    }

    public Object getAttached() {
        return attached;
    }

    /**
     * Attaches the list; a ChoiceList learns the menu pane that closes once an entry is chosen.
     */
    public void setAttached(Object attached) {
        this.attached = attached;
        // owner must be set before attaching; a list attached earlier never learns its menu pane.
        if (attached instanceof ChoiceList && owner != null)
            ((ChoiceList) attached).setOwner(owner);
    }
}
