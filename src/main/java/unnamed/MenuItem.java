package unnamed;

/**
 * Represents a single entry in a menu, with label, text, icon, group and ordering metadata.
 */
public class MenuItem {
   /** Sub-items grouped under this entry. */
   public Segment[] subItems;
   /** The user-facing label of this entry. */
   public String label;
   /** Secondary descriptive text. */
   public String text;
   /** Primary icon shown in the default state. */
   public BitmapImage icon;
   /** Icon shown when this entry is selected. */
   public BitmapImage selectedIcon;
   /** Group or category identifier. */
   public int group;
   /** Priority of this entry. */
   public int priority;
   /** Index controlling the relative order. */
   public int sortOrder;
   /** Flag indicating whether this entry is highlighted. */
   public boolean highlighted;
   /** Flag indicating whether this entry can be selected. */
   public boolean selectable;
   /** Parent item for nested sub-items, if any. */
   public MenuItem parent;

   /**
    * Creates a menu entry with a label and an icon, leaving remaining fields at their defaults.
    *
    * @param label the user-facing label
    * @param icon the primary icon
    */
   public MenuItem(String label, BitmapImage icon) {
      // The defaults are empty text, priority -1, no selected icon, group -1, sort order -1, not
      // highlighted and not selectable.
      this.init(label, icon, "", -1, null, -1, false, -1, false);
   }

   /**
    * Creates a menu entry with a label, icon and descriptive text.
    *
    * @param label the user-facing label
    * @param icon the primary icon
    * @param text the secondary descriptive text
    */
   public MenuItem(String label, BitmapImage icon, String text) {
      this.init(label, icon, text, -1, null, -1, false, -1, false);
   }

   /**
    * Creates a menu entry with priority and sort order.
    *
    * @param label the user-facing label
    * @param icon the primary icon
    * @param text the secondary descriptive text
    * @param priority the priority
    * @param index the sort order index
    */
   public MenuItem(String label, BitmapImage icon, String text, int priority, int index) {
      // Group stays -1 and the entry is not highlighted or selectable.
      this.init(label, icon, text, priority, null, -1, false, index, false);
   }

   /**
    * Creates a menu entry with a highlight marker.
    *
    * @param label the user-facing label
    * @param icon the primary icon
    * @param text the secondary descriptive text
    * @param priority the priority
    * @param highlighted whether the entry starts highlighted
    */
   public MenuItem(String label, BitmapImage icon, String text, int priority, boolean highlighted) {
      // The selectable flag stays false with this constructor.
      this.init(label, icon, text, priority, null, -1, highlighted, -1, false);
   }

   /**
    * Creates a menu entry with a highlight marker and an explicit selectable flag.
    *
    * @param label the user-facing label
    * @param icon the primary icon
    * @param text the secondary descriptive text
    * @param priority the priority
    * @param highlighted whether the entry starts highlighted
    * @param selectable whether the entry can be selected
    */
   public MenuItem(String label, BitmapImage icon, String text, int priority, boolean highlighted,
         boolean selectable) {
      this.init(label, icon, text, priority, null, -1, highlighted, -1, selectable);
   }

   /**
    * Every constructor goes through this method, so unset fields keep the same defaults; subItems
    * and parent are never set here and remain null.
    */
   private void init(String label, BitmapImage icon, String text, int priority,
         BitmapImage selectedIcon, int group, boolean highlighted, int sortOrder, boolean selectable) {
      this.label = label;
      this.icon = icon;
      this.text = text;
      this.priority = priority;
      this.selectedIcon = selectedIcon;
      this.group = group;
      this.highlighted = highlighted;
      this.sortOrder = sortOrder;
      this.selectable = selectable;
   }

   /**
    * Returns the label of this entry.
    *
    * @return the label
    */
   @Override
   public String toString() {
      // Returns null when the label was passed as null.
      return this.label;
   }
}
