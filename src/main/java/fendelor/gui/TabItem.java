/*
 * A custom form item that draws a row of tab outlines with the selected tab's label, or shows that
 * label in a StringItem when content is one. Pointer drags near the left or right edge, or
 * traversal directions 2 and 5, change the selected tab and schedule run. On its first pass run
 * posts itself once more, and on the second pass it calls onTabActivated with the selected tab's
 * id, which subclasses override. Commands and command listeners go to content when content is not
 * the item itself. Tab changes and run both hold the lock on GuiMaster.instance.
 */
package fendelor.gui;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.StringItem;

import unnamed.BitmapImage;
import unnamed.Segment;
import unnamed.FontPaint;
import unnamed.Item;
import unnamed.Graphics;
import unnamed.ItemCommandListener;
import unnamed.GuiMaster;
import unnamed.TaskExecutor;
import unnamed.ImageLoader;

public class TabItem extends CustomItem implements Runnable {

	/**
	 * Static, so one failed invalidate call turns off invalidation for every instance from then
	 * on.
	 */
	private static boolean canInvalidate = true;

	int height;
	int width;
	int padding;
	int labelIndex;

	int tabCount;
	int changeCount;
	int selectedTab;

	String[] tabLabels;
	int[] tabIds;

	FontPaint tabFont;

	public Item content;

	boolean toggleState;
	boolean ignoreNextEvent;

	/**
	 * Indexes above zero wrap modulo tabCount and anything else becomes 0. With three tabs, 3
	 * becomes 0 and -1 becomes 0, so moving right from the last tab wraps around while moving left
	 * from the first stays put. tabCount must be non-zero for indexes above zero.
	 */
	public int selectTab(int i) {

		if (i > 0) {
			selectedTab = i % tabCount;
		} else {
			selectedTab = 0;
		}

		if (content == this) {
			if (canInvalidate) {
				try {
					invalidate();
				} catch (Exception ex) {
					canInvalidate = false;
				}
			}
			repaint();
		} else if (content instanceof StringItem) {
			StringItem si = (StringItem) content;
			si.setFont(tabFont);
			si.setText(tabLabels[selectedTab]);
		}

		return selectedTab;
	}

	/**
	 * Every tab with a matching id is selected in turn, so with duplicate ids the last match wins.
	 */
	public void setSelectedTabId(int id) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == id) {
				selectTab(i);
			}
		}
	}

	public void onTabActivated(int id) {
	}
// Custom Item

	// first call schedules a second run, which activates the selected tab
	@Override
	public void run() {
		synchronized (GuiMaster.instance) {
			if (toggleState) {
				toggleState = false;
				// The id is read only when the index lies inside tabIds.
				if (selectedTab < tabIds.length) {
					onTabActivated(tabIds[selectedTab]);
				}
			} else {
				toggleState = true;
				GuiMaster.postRunnable(this);
			}
		}
	}

	// key repeat
	@Override
	protected void keyRepeated(int keyCode) {
	}

	// pointer drag near the left or right edge switches the tab
	@Override
	protected void pointerDragged(int x, int y) {
		synchronized (GuiMaster.instance) {
			// width is the last width seen in paint. With width 300, drags with x above 200 move
			// right, x below 100 move left, and drags in the middle third do nothing.
			if (x > (width / 3) * 2) {
				selectTab(++selectedTab);
				TaskExecutor.execute(this, 0, 1000);
			} else if (x < (width / 3)) {
				selectTab(--selectedTab);
				TaskExecutor.execute(this, 0, 1000);
			}
		}
	}

	// item shown: ignore the next traversal
	@Override
	protected void showNotify() {
		ignoreNextEvent = true;
	}

	// traversal: direction 2 and 5 switch the tab
	@Override
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleRect) {
		boolean retVal = true;

		// The first traversal after the item is shown is consumed without a tab change. Other
		// directions return false so focus can leave the item.
		if (ignoreNextEvent) {
			ignoreNextEvent = false;
		} else if (dir != 2 && dir != 5) {
			retVal = false;
		} else {
			if (dir == 2) {
				selectTab(--selectedTab);
			} else if (dir == 5) {
				selectTab(++selectedTab);
			}
			TaskExecutor.execute(this, 0, 1000);
		}

		return retVal;
	}
// Form Item

	@Override
	public void setItemCommandListener(ItemCommandListener list) {
		if (content == this) {
			super.setItemCommandListener(list);
		} else {
			// When content is not the item itself it must be non-null, because the listener is
			// forwarded to it.
			content.setItemCommandListener(list);
		}
	}

	@Override
	public void append(Segment cmd) {
		if (content == this) {
			super.append(cmd);
		} else {
			content.append(cmd);
		}

		++changeCount;
	}

	// paint
	@Override
	protected void paint(Graphics g, int w, int h) {

		if (tabCount == 0) {
			return;
		}

		if (width != w) {
			width = w;
		}

		BitmapImage dot = ImageLoader.getIcon("dot.png");
		FontPaint oldFont = g.getFont();
		g.setFont(tabFont);

		// The selected tab is drawn as wide as its label plus the dot icon.
		int labelWidth = g.getFont().stringWidth(tabLabels[selectedTab]) + dot.getImageWidth();
		int labelHeight = g.getFont().getHeight();

		int fgColor = GuiMaster.instance.display.manager.mapColor(1);
		int bgColor = GuiMaster.instance.display.manager.mapColor(2);

		// When the mapped colors match, the current graphics color is used as the foreground; if
		// that still matches, black and white are used so the tabs stay visible.
		if (fgColor == bgColor) {
			fgColor = g.getColor();
			if (fgColor == bgColor) {
				bgColor = 0x000000;
				fgColor = 0xffffff;
			}
		}

		g.setColor(bgColor);
		g.fillRoundRect(0, 0, w, h, 9, 9); //bar behind the tab thing
		g.fillRect(0, 10, w, h - 10); //rect behind the tab thing

		g.setColor(fgColor);

		int tabDiff = tabCount + 1;

		int yHeight = h - (padding * 2);
		int width = w - (padding * 2);
		int y = padding;
		int x = padding;
		// Each unselected tab gets an equal share of the width left by the label. For example,
		// with w 240, labelWidth 60 and two tabs, there are three shares of 60.
		int tabWidth = (w - labelWidth) / tabDiff;
		int maxTabCount = tabDiff;

		for (int i = 0; i < maxTabCount; i++) {
			// Tabs before the selected one are drawn as left-cornered outlines, the selected one
			// gets the dot and its label, and tabs after it are drawn only while the selected tab
			// is not the last one.
			if (i < selectedTab) {
				//half around
				g.drawArc(x, y + 3, 9, 9, 90, 90);
				g.drawLine(x, y + 3 + 5, x, yHeight);
				g.drawLine(x + 5, y + 3, x + tabWidth - 1, y + 3);

				x += tabWidth;
			} else if (i == selectedTab) {
				//tab
				int tWidth = labelWidth + tabWidth;


				//arc
				x = x + 1;
				g.drawImage(dot, x + 3, (height - dot.getImageHeight()) / 2, 20);

				//left line up
				g.drawLine(x, y + 5, x, yHeight);
				//left line left
				g.drawLine(0, yHeight, x, yHeight);
				//left arc up
				g.drawArc(x, y, 9, 9, 90, 90);

				//line up
				g.drawLine(x + 5, y, x + tWidth - 5, y);
				g.drawAnchoredString(tabLabels[i], dot.getImageWidth() + x + 4, (height - labelHeight) / 2, 20);

				//right arc up
				x = x + tWidth;
				g.drawArc(x - 9, y, 9, 9, 0, 90);
				//right line up
				g.drawLine(x, y + 5, x, yHeight);
				//right line right, ending 2 pixels before the item width
				g.drawLine(x, yHeight, w - 2, yHeight);

			} else if ((tabCount - 1) > selectedTab) {
				if (i == (selectedTab + 1)) {
					if (i < tabDiff) {
						g.drawLine(x + 2, y + 3, x + tabWidth - 5, y + 3);
					}
				} else {
					//upper border-line
					g.drawArc(x - 9, y + 3, 9, 9, 0, 90);
					g.drawLine(x, y + 3 + 5, x, yHeight);

					if (i < (tabDiff - 1)) {
						g.drawLine(x + 1, y + 3, x + tabWidth - 5, y + 3);
					}
				}

				x += tabWidth;
			}
		}

		// The caller's font is restored so that other painting is not affected.
		g.setFont(oldFont);
	}

	protected TabItem() {
		super(null);
	}
}
