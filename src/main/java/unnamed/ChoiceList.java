package unnamed;

import java.util.Vector;

/**
 * The menu list that opens from a menu bar button: MenuItem4 entries drawn one below the other,
 * with an optional header icon on top. As a Store it makes entries from a label, an icon name, a
 * Callback and a value; choosing such an entry calls the Callback with the value. Other entries
 * go to handleEvent, which subclasses extend. flush() lays the entries out again after a change.
 */
public class ChoiceList extends Widget implements Store, EventHandler, Layer {
	/** Entries are drawn without the selection highlight */
	public boolean noHighlight;
	/** Width of the icon column, so the texts line up */
	public int iconAreaWidth;

	protected Vector items = new Vector();
	private int selected = -1;
	private boolean header;
	private BitmapImage headerIcon;
	private int margin;
	private MenuPane owner;
	/** Open above its menu bar item (as a Layer of MenuPane) */
	private boolean open;
	/** Height the menu pane leaves above the bar; 0 means no limit */
	private int maxHeight;
	/** The last touch released on an entry and chose it */
	private boolean chosen;

	public ChoiceList() {
	}

	/**
	 * Makes and appends the entry; returns it.
	 */
	public Object register(String label, String iconName, Callback callback, Object value) {
		// userData holds exactly {callback, value}; handleEvent acts only on this two-element
		// shape.
		MenuItem4 item = new MenuItem4(MenuItem4.loadIcon(iconName), label, new Object[] { callback, value });
		// register always makes a new item, so add's duplicate check never skips it.
		add(item);
		return item;
	}

	public boolean contains(Object item) {
		return items.contains(item);
	}

	/**
	 * Lays the entries out: one icon column, one text column as wide as the widest label.
	 */
	public void flush() {
		int textWidth = 0;
		int textHeight = 0;
		iconAreaWidth = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuItem4 item = (MenuItem4) items.elementAt(i);
			// Only entries with labels are measured. The text column takes the widest label, the
			// row height the tallest font, and the icon column the widest icon (0 with no icons).
			if (item.label != null && item.font.stringWidth(item.label) > textWidth)
				textWidth = item.font.stringWidth(item.label);
			if (item.font.getHeight() > textHeight)
				textHeight = item.font.getHeight();
			if (item.icon != null && item.icon.getImageWidth() > iconAreaWidth)
				iconAreaWidth = item.icon.getImageWidth();
		}
		// Each entry is laid out with the shared column sizes. The list is as wide as the widest
		// entry and as tall as the header plus all entries, with the margin added on both sides: a
		// 16 high header, entries 30 and 24 high and margin 4 give 16 + 54 + 8 = 78.
		width = 0;
		height = headerHeight();
		for (int i = 0; i < items.size(); i++) {
			MenuItem4 item = (MenuItem4) items.elementAt(i);
			item.layout(textWidth, textHeight, iconAreaWidth, 0, false);
			if (item.width > width)
				width = item.width;
			height += item.height;
		}
		width += 2 * margin;
		height += 2 * margin;
	}

	/**
	 * A chosen entry made by register calls its Callback with its value; true when it did.
	 */
	public boolean handleEvent(boolean chosen, Object item, int index) {
		// Unchosen or disabled entries, and entries not made by register, give false, which leaves
		// them to subclasses.
		if (chosen && item instanceof MenuItem4 && ((MenuItem4) item).enabled && ((MenuItem4) item).userData instanceof Object[]) {
			Object[] data = (Object[]) ((MenuItem4) item).userData;
			if (data.length == 2 && data[0] instanceof Callback) {
				((Callback) data[0]).onAction(data[1]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts the entry at the index (0 puts it on top).
	 */
	public void addItem(MenuItem4 item, int index) {
		// Unlike add, this skips the duplicate check. An index past the end throws
		// ArrayIndexOutOfBoundsException.
		item.parent = this;
		items.insertElementAt(item, index);
	}

	/**
	 * Appends an entry with the icon, label and value; returns it.
	 */
	public MenuItem4 addItem(BitmapImage icon, String label, Object value) {
		MenuItem4 item = new MenuItem4(icon, label, value);
		add(item);
		return item;
	}

	/**
	 * Appends the entry unless the list holds it already.
	 */
	public void add(Object item) {
		if (!items.contains(item)) {
			((MenuItem4) item).parent = this;
			items.addElement(item);
		}
	}

	public void remove(Object item) {
		int index = items.indexOf(item);
		if (index >= 0) {
			items.removeElementAt(index);
			// The highlight index is only clamped. Removing an entry above it leaves the index as
			// is, and removing the last entry leaves -1.
			if (selected >= items.size())
				selected = items.size() - 1;
		}
	}

	public void clear() {
		items.removeAllElements();
		selected = -1;
	}

	public MenuItem4 findItem(String label) {
		for (int i = 0; i < items.size(); i++) {
			MenuItem4 item = (MenuItem4) items.elementAt(i);
			// label must not be null; entries without a label never match.
			if (label.equals(item.label))
				return item;
		}
		return null;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Index of the last entry, -1 when empty.
	 */
	public int lastIndex() {
		return items.size() - 1;
	}

	public Object getItemData(int index) {
		return ((MenuItem4) items.elementAt(index)).userData;
	}

	public void setLabel(int index, String label) {
		((MenuItem4) items.elementAt(index)).setLabel(label);
	}

	/** The highlighted entry, or null. */
	public Object getSelectedItem() {
		// Checked because selected can be -1 or beyond the entries.
		return selected >= 0 && selected < items.size() ? items.elementAt(selected) : null;
	}

	public void selectItem(int index, boolean select) {
		// Deselecting clears the highlight only when it is on that index.
		if (select)
			selected = index;
		else if (selected == index)
			selected = -1;
	}

	/**
	 * The highlight moved to the index (by key or touch); the entry becomes the selected one.
	 */
	public void onIndexChanged(int index) {
		selectItem(index, true);
	}

	/**
	 * The menu that shows this list; it closes once an entry was chosen.
	 */
	public void setOwner(MenuPane owner) {
		this.owner = owner;
	}

	/**
	 * Opening highlights the first entry unless one is highlighted; closing drops the highlight.
	 */
	public void setActive(boolean active) {
		if (!active)
			selected = -1;
		else if (selected < 0 && !items.isEmpty())
			selected = 0;
	}

	/**
	 * Shows the icon as header above the entries, or no header.
	 */
	public void setHeader(boolean show, BitmapImage icon) {
		header = show;
		headerIcon = icon;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void paint(int ofsx, int ofsy, Graphics g) {
		// The paint position is kept, so indexAt and the touch tests use the origin the entries
		// were drawn at.
		x = ofsx;
		y = ofsy;
		int top = ofsy + margin;
		if (headerHeight() > 0) {
			g.drawImage(headerIcon, ofsx + margin, top, 20);
			top += headerHeight();
		}
		for (int i = 0; i < items.size(); i++) {
			MenuItem4 item = (MenuItem4) items.elementAt(i);
			item.paint(ofsx + margin, top, g);
			top += item.height;
		}
	}

	/**
	 * The entry at the height, or -1.
	 */
	public int indexAt(int screenY) {
		// The same top-down walk as paint. The margin, the header and the space below the last
		// entry give -1.
		int top = y + margin + headerHeight();
		for (int i = 0; i < items.size(); i++) {
			int h = ((MenuItem4) items.elementAt(i)).height;
			if (screenY >= top && screenY < top + h)
				return i;
			top += h;
		}
		return -1;
	}

	/**
	 * A touch on an entry chooses it; true when the touch hit the list.
	 */
	public boolean onTouch(int screenX, int screenY) {
		if (!contains(screenX, screenY))
			return false;
		int index = indexAt(screenY);
		if (index >= 0) {
			onIndexChanged(index);
			// The menu closes only when handleEvent took the entry.
			if (handleEvent(true, items.elementAt(index), index) && owner != null)
				owner.setActive(false);
		}
		return true;
	}

	private int headerHeight() {
		return header && headerIcon != null ? headerIcon.getImageHeight() : 0;
	}

	/*
	 * As the Layer of a MenuPane item: the pane opens the list above the item (attachLayer), lays
	 * it out with a margin and the height left (setRows, setColumns), draws it (drawLayer), gives
	 * it the key actions first (getOffset) and the touches that land on it, and closes it
	 * (scrollUp, scrollDown).
	 */

	/**
	 * Opens this list for the selected item; the list open before (another item's) closes.
	 */
	public void attachLayer(Layer previous, int innerHeight, int x1, int x2) {
		// The list open before is closed first. Reopening the same list does not close it.
		if (previous != null && previous != this)
			previous.scrollUp();
		// The height left above the bar becomes the on-screen height limit.
		setColumns(innerHeight);
		setActive(true);
		open = true;
	}

	/** Closes the list because another item or nothing is selected now. */
	public void scrollUp() {
		setActive(false);
		open = false;
	}

	/** Closes the list because its item is no longer open. */
	public void scrollDown() {
		setActive(false);
		open = false;
	}

	public boolean isAnimating() {
		return open;
	}

	public void reset() {
		scrollUp();
	}

	/** Width of the laid out list. */
	public int getIndex() {
		return width;
	}

	/**
	 * The same as getIndex: the laid-out width.
	 */
	public int getRows() {
		return width;
	}

	/** The margin around the entries; the list is laid out again. */
	public void setRows(int margin) {
		setMargin(margin);
		// The margin enters width and height, so the list is laid out again.
		flush();
	}

	public void setColumns(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/** Height on screen: the list's height, at most the height left above the bar. */
	public int getColumns() {
		// With height 300 and maxHeight 200 the list takes 200 and the clip in drawLayer cuts off
		// the rest.
		return maxHeight > 0 && height > maxHeight ? maxHeight : height;
	}

	public void drawLayer(int x, int y, Graphics g) {
		// The caller's clip is saved and put back, so drawing after the list is not cut to its
		// bounds.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(x, y, width, getColumns());
		paint(x, y, g);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * A key action for the open list: 1 and 6 move the highlight up and down, 8 chooses the
	 * highlighted entry and returns its index. -1 leaves the action to the menu pane (1 on the
	 * first entry closes the list); -2 means the list took it.
	 */
	public int getOffset(int action) {
		switch (action) {
		case 1:
			// This also covers no highlight (-1), so the menu pane gets the key.
			if (selected <= 0)
				return -1;
			onIndexChanged(selected - 1);
			return -2;
		case 6:
			// On the last entry the key is still taken (-2) without moving.
			if (selected < items.size() - 1)
				onIndexChanged(selected + 1);
			return -2;
		case 8:
			if (selected < 0)
				return -1;
			int index = selected;
			// The index is returned whether or not handleEvent took the entry.
			handleEvent(true, items.elementAt(index), index);
			return index;
		default:
			return -1;
		}
	}

	/** A touch went down: true when on the list; the entry under it is highlighted. */
	public boolean containsCell(int x, int y) {
		// Cleared on touch down, so an earlier release cannot close the menu.
		chosen = false;
		return isCellBlocked(x, y);
	}

	/** The touch moved: true when on the list; the highlight follows it. */
	public boolean isCellBlocked(int x, int y) {
		if (!contains(x, y))
			return false;
		int index = indexAt(y);
		if (index >= 0)
			onIndexChanged(index);
		return true;
	}

	/** The touch was released: true when on the list; an entry under it is chosen. */
	public boolean isCellVisible(int x, int y) {
		if (!contains(x, y))
			return false;
		int index = indexAt(y);
		// True only when the entry was taken, which is what isScrolling reports.
		chosen = index >= 0 && handleEvent(true, items.elementAt(index), index);
		return true;
	}

	/** Whether the last released touch chose an entry, so the menu closes. */
	public boolean isScrolling() {
		return chosen;
	}
}
