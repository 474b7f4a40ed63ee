package unnamed;

import java.util.Vector;

/**
 * The widgets of an overlay form. Each widget is placed by its anchor (inset from the left edge)
 * and its top (distance from the top edge), so the form can stack labels and charts upwards from
 * its bottom.
 */
public class OverlayList {

	private final Vector widgets = new Vector();
	private int height;

	public void add(Widget widget) {
		widgets.addElement(widget);
	}

	public Widget get(int index) {
		return (Widget) widgets.elementAt(index);
	}

	public int size() {
		return widgets.size();
	}

	/**
	 * Starts a new layout: the widgets placed so far are dropped and are added again by the form.
	 */
	public void layout() {
		widgets.removeAllElements();
	}

	/**
	 * Height of the area the widgets are shown in; widgets below it are not drawn.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Places every widget in the area, scrolled up by scroll pixels, and draws the ones that show.
	 * The screen position stays in the widget, so touches can be tested against it.
	 */
	public void paint(int scroll, Bounds area, Graphics g) {
		for (int i = 0; i < widgets.size(); i++) {
			Widget widget = get(i);
			widget.originX = area.left;
			// originY follows the scroll: with scroll 30, a widget at top 50 lands 20 pixels below
			// the area's top.
			widget.originY = area.top - scroll;
			widget.x = widget.originX + widget.anchor;
			widget.y = widget.originY + widget.top;
			// Every widget gets its position, even hidden ones; only those overlapping the area
			// vertically are drawn. Height 0 draws none.
			if (widget.y + widget.height > area.top && widget.y < area.top + height) {
				widget.paint(0, 0, g);
			}
		}
	}
}
