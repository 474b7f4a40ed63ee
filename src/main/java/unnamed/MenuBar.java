/*
 * Abstract bar of icon items, drawn at the top of the canvas while it is open. layoutItems places
 * visible items rightwards from x 2, and right-aligned items from contentRight, giving each one a
 * hit area. prepare lays out lazily on the first draw and then paints the bar and its icons. A
 * press inside an open bar selects the item hit and toggles it if it is toggleable. A release
 * inside the bar passes the selection to indexOf, which subclasses implement. setActive opens or
 * closes the bar and clears the selection. Frame and icons are drawn only for style 16.
 */
package unnamed;

public abstract class MenuBar
  implements Controllable
{
  protected boolean dirty;
  /**
   * Icon extent taken from the first item. It is used as the bar's height and, divided by 3, as
   * the touch margin.
   */
  protected int width;
  protected int contentHeight;
  protected int menuWidth;
  protected int textHeight;
  private int selectedIndex;
  private int contentRight;
  private int top;
  private int itemWidth;
  private int itemHeight;
  private MenuItem5[] items;
  private boolean open;
  /**
   * Time the bar was last opened. Presses within 100 ms of it are ignored, and 0 disables this
   * guard.
   */
  private long openTime;
  private int style;

  public MenuBar(MenuItem5[] menuItems, int style)
  {
    this.style = style;
    setItems(menuItems);
  }

  /**
   * All icons are assumed to share the first item's size. Null entries are skipped, and every
   * other item has flag 2 cleared; flag 2 is the checked state that a press toggles.
   */
  protected void setItems(MenuItem5[] menuItems) {
    this.items = menuItems;

    if ((this.items != null) && (this.items.length > 0)) {
      this.itemWidth = ImageLoader.getIcon(this.items[0].iconName).getImageHeight();

      this.itemHeight = ImageLoader.getIcon(this.items[0].iconName).getImageWidth();
    }

    this.width = this.itemWidth;
    for (int i = 0; i < this.items.length; i++)
      if (this.items[i] != null)
        this.items[i].clearFlag(2);
  }

  public int getWidth()
  {
    return this.width;
  }

  public void drawMenuBar(Graphics g) {
    if (this.open) {
      int oldColor = g.getColor();
      ViewTransform.drawOverlay(g, -1059004192);

      switch (this.style) {
      case 16:
        g.drawRoundRect(2, this.top, this.menuWidth, this.width, 10, 10);

        g.setColor(oldColor);
        BitmapImage image = ImageLoader.getIcon("apemap.png");
        int imgWidth = image.getImageWidth();
        // The logo is placed right-aligned in the space left of the right-hand icons, or at x 0
        // when it does not fit.
        int space = this.contentRight - this.width;
        g.drawImage(image, space > imgWidth ? space - imgWidth : 0, this.top + this.width / 2, 6);
      }
    }
  }

  public boolean containsPoint(int x, int y)
  {
    // With width 30 the margin is 10, so with top 4 any y from -5 to 43 counts. An open bar
    // accepts any x >= 0. A closed bar accepts only a strip at the right edge, wider than width by
    // the margin.
    int thresh = this.width / 3;

    return this.open ? (x >= 0) && (this.top - thresh < y) && (y < this.top + this.width + thresh) : (this.menuWidth - this.width - thresh < x) && (this.top - thresh < y) && (y < this.top + this.width + thresh);
  }

  @Override
  public boolean prepare(Graphics g)
  {
    // top and contentRight both being 0 means no layout has run yet.
    if ((this.contentRight == 0) && (this.top == 0))
      layoutForScreen();
    drawMenuBar(g);
    if (this.open) {
      int length = this.items.length;
      // Right-aligned icons start at contentRight, and left icons start at x 2.
      int menuX2 = this.style == 16 ? this.contentRight : this.top;
      int menuX1 = 2;

      Renderer r = null;
      if ((g instanceof Renderer))
        r = (Renderer)g;
      for (int i = 0; i < length; i++) {
        boolean selected = i == this.selectedIndex;
        MenuItem5 item = this.items[i];
        if (item.visible) {
          BitmapImage image = ImageLoader.getIcon(selected ? item.getActiveIcon() : item.getInactiveIcon());

          if (r != null) {
            // Selected icon is drawn fully opaque, others at alpha 170, and the alpha is reset to
            // 255 after the loop.
            r.setAlpha(selected ? 255 : 170);
          }
          if (this.style == 16) {
            if (!(item.alignRight)) {
              // The selected icon is drawn 4 pixels higher than the others.
              g.drawImage(image, menuX1, selected ? this.top - 4 : this.top, 20);

              menuX1 += this.itemHeight + 2;
            } else {
              g.drawImage(image, menuX2, selected ? this.top - 4 : this.top, 20);

              menuX2 += this.itemHeight + 2;
            }
          }
        }
      }

      if (r != null)
        r.setAlpha(255);
    }

    return this.open;
  }

  @Override
  public boolean isDone()
  {
    return this.open;
  }

  @Override
  public void setActive(boolean active)
  {
    // openTime is set only when the bar goes from closed to open. Closing the bar, or opening an
    // already open one, sets it to 0.
    if ((active) && (this.open != active))
      this.openTime = System.currentTimeMillis();
    else
      this.openTime = 0L;
    this.open = active;
    this.dirty = false;
    this.selectedIndex = -1;
  }

  public void layoutForScreen() {
    layoutItems(GuiMaster.instance.getCanvasWidth(), GuiMaster.instance.getCanvasHeight());
  }

  public void layoutItems(int width, int height)
  {
    // Example for style 16: a 480-wide canvas, an icon step of 40 (itemHeight), and 2 of 5 visible
    // items right-aligned. contentRight is 480 - 42*2 = 396. Left items start at x 2, 44 and 86,
    // and right items at 396 and 438.
    this.menuWidth = (width - 4);
    this.textHeight = GuiMaster.fontMenuPlain.getHeight();
    int topItems = 0;
    int bottomItems = 0;
    int visibleItems = 0;

    for (int i = 0; i < this.items.length; i++) {
      if (this.items[i].visible) {
        if (this.items[i].alignRight)
          topItems++;
        else
          bottomItems++;
        visibleItems++;
      }
    }
    switch (this.style) {
    case 16:
      this.width = this.itemWidth;
      this.contentHeight = ((this.itemHeight + 2) * visibleItems);
      this.top = 4;
      this.contentRight = (width - (this.itemHeight + 2) * topItems);
      int right = this.contentRight;
      int left;
      int thresh = this.width / 3;
      left = 2;

      for (int i = 0; i < this.items.length; i++) {
        MenuItem5 item = this.items[i];
        if (item.visible) {
          if (item.alignRight) {
            // The first right-aligned item's hit area reaches half the bar width further left.
            item.setBounds(right == this.contentRight ? right - this.width / 2 : right, this.top - thresh, right + this.itemHeight + 4, this.width + thresh);

            right += this.itemHeight + 2;
          } else {
            item.setBounds(left, this.top - thresh, left + this.itemHeight + 4, this.width + thresh);

            left += this.itemHeight + 2;
          }
        }
      }
    }
  }

  public boolean handlePointerRelease(int x, int y)
  {
    boolean res = false;

    // A release outside the bar clears flag 2 on a selected toggleable item and returns false. The
    // selection itself stays.
    if (!(containsPoint(x, y)))
    {
      if ((this.selectedIndex != -1) && (this.items[this.selectedIndex].toggleable))
        this.items[this.selectedIndex].clearFlag(2);
    }
    else if (this.selectedIndex != -1)
    {
      // Subclasses act on the chosen item inside indexOf. Its return value is not used here.
      indexOf(this.items[this.selectedIndex]);
      res = true;
    }

    return res;
  }

  public MenuItem5 getSelectedItem() {
    MenuItem5 res = null;
    // Returns null while nothing is selected (index -1).
    if ((this.selectedIndex >= 0) && (this.selectedIndex < this.items.length))
      res = this.items[this.selectedIndex];
    return res;
  }

  /**
   * A hit toggles a toggleable item, selects it and calls ViewTransform.quit. A miss clears openTime,
   * so the next press is not held back.
   */
  public boolean handlePointerPress(int x, int y) {
    boolean res = false;

    if ((this.open) && (containsPoint(x, y))) {
      // The selection is cleared on every press inside the bar, even one the 100 ms guard then
      // ignores.
      this.selectedIndex = -1;

      // ignore presses within 100 ms after the bar was opened
      if ((this.openTime == 0L) || (System.currentTimeMillis() - this.openTime > 100L))
      {
        // The first visible item, in array order, whose hit area holds the point wins.
        for (int i = 0; i < this.items.length; i++) {
          MenuItem5 item = this.items[i];
          if ((item.visible) && (item.hitArea != null) && (item.hitArea.contains(x, y)))
          {
            this.selectedIndex = i;
            if (item.toggleable) {
              if (item.isChecked())
                item.clearFlag(2);
              else
                item.setFlag(2);
            }

            ViewTransform.quit();
            res = true;
            break;
          }
        }

        if (!res)
          this.openTime = 0L;
      }
    }
    return res;
  }

  @Override
  public String toString()
  {
    return "Menu Bar";
  }

  public abstract int indexOf(MenuItem5 item);
}
