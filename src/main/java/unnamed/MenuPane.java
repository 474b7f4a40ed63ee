package unnamed;

import fendelor.gui.LayerCanvas;

/**
 * Base class for menu panes.
 */
public abstract class MenuPane 
    implements Controllable, ScreenHolder 
{

    /** Index of the selected item */
    private int selected;

    /** Is currently busy? */
    protected boolean busy;

    /** Are the items shown in reverse (the hidden part of the bar is visible)? */
    protected boolean reversed;

    /** Only one menu item should be selected? */
    protected boolean singleItem;

    /** Is the menu pane currently active? */
    protected boolean active;

    /** The scroll offset */
    protected int scrollOffset;

    /** The left margin of the base area */
    protected int leftMargin;

    /** true if currently being scrolled */
    public boolean scrolled;

    /** X position where the current touch started, {@code 0} if none */
    int dragStartX;

    /** Whether the bar can be dragged to further items */
    boolean dragging;

    /** Left position of the base area */
    private int barX;

    /** Top position of the base area */
    private int barY;

    /** the height of the base area */
    private int barHeight;

    /** the width of the last laid out item icon */
    private int itemWidth;

    /** The menu items */
    private MenuItem5[] items;

    /** The amount of visible items */
    private int visibleCount;

    /** The layer currently attached for the selected item */
    private Layer zoomAnim;

    /** The position item */
    public MenuItem5 positionItem = new MenuItem5(6, "next.png", "Position",
        33, true);

    /** The font painter */
    private FontPaint listener = GuiMaster.fontMenuPlain;

    /** The screen height in pixels */
    protected int height;

    /** The screen width in pixels */
    protected int width;

    /** Line buffer for drawing operations. */
    private int[] lineBuffer;

    /**
     * Creates a new instance of MenuPane.
     *
     * @param items  The menu items.
     * @param width  The width in pixels
     * @param height The height in pixels
     */
    public MenuPane( MenuItem5[] items, int width, int height ) {
        // Width and height must be set before setItems, which divides the width by the first
        // icon's width to get the visible count.
        this.height = height;
        this.width = width;

        setItems(items);
        
        // Initialize line buffer
        int w = this.width;
        // Two rows of pixels per screen column; drawMenu repaints the translucent bar two rows at
        // a time from this buffer.
        lineBuffer = new int[w * 2];
        for(int i=0; i<lineBuffer.length; i++)
            lineBuffer[i] = 0xC0E0E0E0;
    }

    /**
     * Lays out the items without drawing.
     */
    private void refresh() {
        // A null graphics context only lays items out and sets hit areas; nothing is drawn.
        prepare(null);
    }

    /**
     * Height of the first item's active icon plus 3 pixels.
     *
     * @return the margin height (pixels) or {@code 0} if there is no margin.
     */
    public int getItemMargin() {           
        // Stays 0 when there are no items or the first active icon cannot be loaded.
        int margin = 0;
        if (items != null && items.length > 0) {
            BitmapImage img = ImageLoader.getIcon(items[0].getActiveIcon());
            if (img != null) {
                margin = img.getImageHeight() + 3;
            }
        }
        return margin;        
    }

    /**
     * Height above the item margin.
     *
     * @return The height without margin.
     */
    public int getInnerHeight() {
        // With no items this is the full height.
        return height - getItemMargin(); 
    }

    /**
     * Sets the single menu item.
     *
     * @param singleItem {@code true} if the {@link MenuPane} should contain a single item, {@code false} otherwise.
     */
    public void setEditMode(boolean singleItem) {
        // Going into single item mode drops any scroll so the one item shown is the first one.
        if (singleItem) {
            reversed = false;
            selected = 0;
            scrollOffset = 0;
            // Direction 0 keeps the index but still sets flag 4 on the current item and refreshes
            // the attached layer.
            moveSelection(0);
        }
        this.singleItem = singleItem;
    }

    /**
     * Reset to initial state (ascending and first selected item with scrollOffset of zero).
     */
    public void resetSelection() {
        reversed = false;
        selected = 0;
        scrollOffset = 0;
        moveSelection(0);
    }

    /**
     * Sets the font painter for this menu pane.
     *
     * @param listener The painter for the drawable area in this menu.
     */
    @Override
    public void setScreen( FontPaint listener ) {
        // Layers that are mid-animation are reset so they do not keep running against the old
        // painter.
        this.listener = listener;                            

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Layer layer = (Layer)items[i].getAttached();
                if (layer != null && layer.isAnimating())
                    layer.reset();
            }
        }
    }

    /**
     * Gets the painter, that draws text or paths in this menu.
     *
     * @return The currently set painter.
     */
    @Override
    public FontPaint getScreen() {
        return listener;
    }

    /**
     * Is this key a navigation key?
     *
     * @param key The key code.
     * @return {@code true} if the key code is {@code -6} or {@code -7}, {@code false} otherwise.
     */
    public static boolean isNavKey(int key) {
        // Only these two key codes count; every other key falls into the action switch of
        // handleKey.
        return key == -6 || key == -7;
    }

    /**
     * Returns {@code true} if there is an active item, that is, the selected item
     * has a layer attached and flag {@code 4} or {@code 8} set, and the menu is
     * not busy or in single item mode.
     *
     * @return {@code true} if there is an active item, {@code false} otherwise.
     */
    public boolean hasActiveItem() {
        // Assumes items is non-null and selected is in range; an empty item array throws here.
        Layer anim = (Layer)items[selected].attached;
        // This is true only when a layer is attached, the menu is not busy (or is in single item
        // mode), and flag 4 or 8 is set on the selected item.
        return (anim == null || (!busy || singleItem) ? true : false) && anim != null && (items[selected].hasFlag(4) || items[selected].hasFlag(8));
    }

    /**
     * Find a menu item of a certain {@code id}
     *
     * @param id The item id to search for.
     * @return The menu item with that id or {@code null}.
     */
    public MenuItem5 getItem(int id) {
        // Linear scan; with duplicate ids the first match wins.
        for (int i = 0; i < items.length; i++)
            if (items[i].id == id)
            return items[i];
        return null;
    }

    /**
     * Sets the menu items.
     *
     * @param items  The menu items.
     */
    protected void setItems(MenuItem5[] items) {
        // For a null array this prints "null" and setItems then only clears the margin and count.
        System.out.println("items: " + items);
        leftMargin = 0;
        visibleCount = 0;
        if (items != null && items.length > 0) {
            // The bar height and item width come from the first item's icon; every item is assumed
            // to be about that size.
            barHeight = ImageLoader.getIcon(items[0].iconName).getImageHeight();
            itemWidth = ImageLoader.getIcon(items[0].iconName).getImageWidth();
            // For example, a 240 pixel width with 40 pixel icons gives 6 visible items.
            visibleCount = width / itemWidth;

            // Centering needs room for two spare slots beyond all items: 6 visible slots can
            // center at most 4 items.
            boolean center = (visibleCount - 2 >= items.length) && GuiMaster.hasBackLightControl;
            // Visible slots plus two thirds of a slot; for example, with 6 slots of 40 pixels this
            // is 240 + 26 = 266.
            int minWidth = visibleCount * itemWidth + (itemWidth / 3 * 2);
            if (center) // Menu is centered
            {
                // For example, (240 - 4 * 40) / 2 gives a 40 pixel left margin.
                leftMargin = (width - items.length * (itemWidth)) / 2;
                visibleCount = items.length;
            }
            else if (minWidth > width - 4)
                --visibleCount;

            // Ownership and attachments are re-bound only when a different array is passed, so
            // calling again with the same array does not re-attach layers.
            if (this.items != items) {
                for (int i = 0; i < items.length; i++) {
                    MenuItem5 item = items[i];
                    item.owner = this;
                    if (item.attached != null)
                        item.setAttached(item.attached);
                }
            }
        }
        // The field is assigned after the loop above, which compares against the previous array.
        this.items = items;
        if (this.items != null)
            refresh();
    }

    /**
     * Sets the number of visible items in this menu pane.
     *
     * @param cnt The number of items to be visible in this menu pane.
     */
    public void setVisibleCount(int cnt) {
        // Zero and negative counts are ignored.
        if (cnt > 0) {
            visibleCount = cnt;
        }
    }

    /**
     * Sets the hit area.
     *
     * @param item   The menu item that the area shall be set for.
     * @param x      Left edge in pixels
     * @param y      Top edge in pixels
     * @param width  Right edge in pixels
     * @param height Bottom edge in pixels
     */
    public void setHitArea(MenuItem5 item, int x, int y, int width, int height) {
        // A new Rect2 is made only when a coordinate changes, so layout passes that keep their
        // coordinates reuse the same object.
        if (item.hitArea == null || item.hitArea.x1 != x || item.hitArea.y1 != y || item.hitArea.x2 != width || item.hitArea.y2 != height)
            item.hitArea = new Rect2(x, y, width, height);
    }

    /**
     * Draw the base area of the menu.
     *
     * @param g The graphics context to draw on.
     */
    void drawMenu( Graphics g ) 
    {
        // The bar sits flush with the bottom edge of the screen.
        barY = height - barHeight;
        barX = leftMargin;

        int x = barX + 4;
        // The bar spans the width less the margin on both sides.
        int w = (width - leftMargin * 2) + visibleCount + 6;

        if (GuiMaster.hasBackLightControl) {
            // Translucent area
            ViewTransform.drawOverlay(g, 0xC0E0E0E0);

            // All items fit: rounded bar with inner lines
            if (visibleCount >= items.length) {
                // When all items fit, the rounded bar is drawn and the method returns early, so
                // the shared edge lines at the end are skipped.
                g.fillRoundRect(barX, barY - 3, w, barHeight, 10, 10);
                g.setColor(0x00E0E0E0);
                g.drawLine(x, barY - 3, x + w - 8, barY - 3);
                g.drawLine(x, barY + barHeight - 3, x + w - 8, barY + barHeight - 3);
                return;
            }
            else {
                g.fillRect(barX, barY - 3, w, barHeight);
            }
        }
        else {
            // Redo the line buffer if width was changed

            int w2 = width * 2;
            // The buffer is rebuilt after a resize because drawPixels reads width pixels per row
            // from it.
            if (lineBuffer.length != w2) {
                lineBuffer = new int[w2];
                for(int i=0; i<lineBuffer.length;i++)
                    lineBuffer[i] = 0xC0E0E0E0;
            }

            // Translucent bar
            for (int i = 0; i < barHeight; i += 2)
                g.drawPixels(lineBuffer, 0, width, barX + 3, barY + i - 2, width - 6, 2, true);
        }
        // Top and bottom edge lines for both the square bar and the pixel-drawn bar.
        g.setColor(0x00E0E0E0);
        g.drawLine(barX, barY - 3, barX + w, barY - 3);
        g.drawLine(barX, barY + barHeight - 3, barX + w, barY + barHeight - 3);
    }

    /**
     * Lays out all menu items, sets their hit areas and draws them if a
     * graphics context is given.
     *
     * @param g The canvas to draw on or {@code null} if there is no context.
     * @return always {@code true}.
     */
    @Override
    public boolean prepare(Graphics g) {
        // Bar position is recomputed on every pass because setSize and setItems may have changed
        // the height or margin.
        barY = height - barHeight;
        barX = leftMargin;
        int x = barX;
        int w = width - leftMargin;

        // While a scroll animation runs, MenuScroller paints the bar itself, so it is not drawn
        // again here.
        if (!scrolled && g != null)
            drawMenu(g);

        // Throws if items is null; the constructor only calls this when items is non-null.
        int count = items.length;
        // In single item mode only the first item is laid out and it is forced to be the selected
        // one.
        if (singleItem) {
            selected = 0;
            count = 1;
        }

        for (int i = 0; i < count; i++) {
            MenuItem5 item = items[i];

            // Items lacking flag 3 get no hit area, so touches pass over them.
            if (!item.hasFlag(3)) {
                // Item will not be painted
                item.hitArea = null;
            } else {
                // Paint current item

                boolean isSelected = i == selected && (dragging || !busy);

                int tX, tW, tY;
                // Icon items are placed from the right edge towards the left; w shrinks with each
                // one.
                if (item.isIconItem()) {
                    // Icon menu item

                    BitmapImage iconImage;
                    if (item.hasTwoIcons()) {
                        // Icon item with both icons
                        iconImage = ImageLoader.getIcon(isSelected ? item.getActiveIcon() : item.getInactiveIcon());
                        if (g != null)
                            g.drawImage(iconImage, w - 4, isSelected ? height - 6 : height - 2, 40);
                        setHitArea(item, w - 3 - iconImage.getImageWidth(), height - 6 - iconImage.getImageHeight(), w, height);
                    } else {
                        // Icon menu item
                        iconImage = ImageLoader.getIcon(item.getActiveIcon());
                        // During a scroll the hit area is left as it was and no item is shown
                        // raised.
                        if (scrolled)
                            isSelected = false;
                        else
                            setHitArea(item, w - 10 - iconImage.getImageWidth(), height - 6 - iconImage.getImageHeight(), w, height);
                        if (reversed) {
                            if (g != null)
                                g.drawRegion(iconImage, 0, 0, iconImage.getImageWidth(), iconImage.getImageHeight(),
                                             3, w - 4, isSelected ? height - 6 : height - 2, 40);
                        } else {
                            if (g != null)
                                g.drawImage(iconImage, w - 4, isSelected ? height - 6 : height - 2, 40);
                        }
                    }

                    itemWidth = iconImage.getImageWidth();
                    tX = w - 3;
                    tW = itemWidth;
                    tY = height - 3 - iconImage.getImageHeight();
                    // The next icon item goes one pixel left of this one.
                    w -= itemWidth + 1;
                } else {
                    // Text menu item
                    BitmapImage iconImage = ImageLoader.getIcon(item.getActiveIcon());

                    // The reset at visibleCount starts the off-screen page at the bar's left edge
                    // again.
                    if (i == visibleCount)
                        x = barX;

                    // While scrolling, the on-screen page and the other page are drawn one screen
                    // width apart so both can slide in.
                    if (scrolled) {
                        if (i < visibleCount) {
                            if (reversed) {
                                if (g != null)
                                    g.drawImage(iconImage, x + 3 + scrollOffset + width, height - 2, 36);
                            } else {
                                if (g != null)
                                    g.drawImage(iconImage, x + 3 + scrollOffset, height - 2, 36);
                            }
                        } else {
                            if (reversed) {
                                if (g != null)
                                    g.drawImage(iconImage, x + 3 + scrollOffset, height - 2, 36);
                            } else {
                                if (g != null)
                                    g.drawImage(iconImage, x + 3 + scrollOffset - width, height - 2, 36);
                            }
                        }
                    } else {
                        // When not scrolling, only the items of the current page are drawn and
                        // hit-tested: from visibleCount onward when reversed, before it otherwise.
                        if (reversed) {
                            if (i >= visibleCount) {
                                if (g != null)
                                    TransparentLayer.drawWithAlpha(g, iconImage, x + 3 + scrollOffset - width, isSelected ? height - 6 : height - 2,
                                                         36, isSelected);
                                setHitArea(item, x + 3, height - 6 - iconImage.getImageHeight(), x + 3 + iconImage.getImageWidth(), height);
                            }
                        } else {
                            if (i < visibleCount) {
                                if (g != null)
                                    TransparentLayer.drawWithAlpha(g, iconImage, x + 3 + scrollOffset, isSelected ? height - 6 : height - 2,
                                                         36, isSelected);
                                setHitArea(item, x + 3, height - 6 - iconImage.getImageHeight(), x + 3 + iconImage.getImageWidth(), height);
                            }
                        }
                    }

                    itemWidth = iconImage.getImageWidth();
                    tX = x + 3;
                    tW = itemWidth;
                    // This uses the icon height.
                    tY = height - 3 - iconImage.getImageHeight();
                    item.textX = tX;
                    item.textWidth = tW;

                    // One pixel gap between text items.
                    x += itemWidth + 1;
                }
                if (isSelected && !scrolled) {
                    // Paint active item.

                    Layer anim = (Layer)item.attached;
                    if (anim != null) {
                        if (item.hasFlag(4) || item.hasFlag(8)) {
                            // Margin

                            int ih;
                            // The margin is 1/50 of the longer screen side; for example, 320 gives
                            // 6 pixels.
                            if (width > height)
                                ih = width / 50;
                            else
                                ih = height / 50;

                            // Shift the layer left if it would run off the right edge

                            if (width < (anim.getIndex() + tX)) {
                                // The layer is shifted so its right edge lines up with the item's
                                // right edge, or pinned at 0 when the item is narrower than the
                                // layer.
                                if (tW + tX >= anim.getRows())
                                    tX = tX + tW - anim.getRows();
                                else
                                    tX = 0;
                            }

                            // Keep at least the margin from the left edge
                            if (tX < ih)
                                tX = ih;

                            // Layer height

                            int lh = (tY - MapSymbols.arrowImage.getImageHeight() - 10) - 20;

                            // The layer's rows and columns are overwritten on every layout pass
                            // with the margin and the available height.
                            anim.setRows(ih);
                            anim.setColumns(lh);

                            // The layer sits above the item, separated by the margin.
                            int tY2 = (tY - anim.getColumns() - ih);

                            item.textX = tX;
                            item.textWidth = itemWidth;

                            // Draw layer
                            if (g != null) {
                                anim.drawLayer(tX, tY2, g);
                            }
                        } else
                            // Not open: hide layer
                            anim.scrollDown();
                    }
                }
            }
        }

        // Always true; callers cannot detect a failed layout from this value.
        return true;
    }

    /**
     * Whether the {@link MenuPane} is active.
     *
     * @return {@code true} if the menu pane is active, {@code false} otherwise. 
     */
    @Override
    public boolean isDone() {
        return active;
    }

    /** {@inheritDoc} */
    @Override
    public void setActive( boolean active ) {
        // Activating attaches the selected item's layer; deactivating scrolls up and drops the
        // remembered layer.
        if (active)
            updateAnimation();
        else {
            // Hide layer

            if (zoomAnim != null) {
                zoomAnim.scrollUp();
                zoomAnim = null;
            }
        }
        dragStartX = 0;

        // Only the inactive to active transition sets busy; every other call clears it.
        if (!this.active && active) {
            // Displayed for the first time
            busy = true;
        } else
            busy = false;

        // applyActive clears busy again unless this is that same transition.
        applyActive(active);
    }

    /**
     * Sets the active state and hides all layers when deactivated.
     *
     * @param active The new active state.
     */
    protected void applyActive( boolean active ) {
        // Busy is kept only when going from inactive to active.
        if (this.active || !active)
            busy = false;

        this.active = active;
        // Deactivating hides the layer of every item, not only the selected one.
        if (!active) {
            for (int i = 0; i < items.length; i++) {
                MenuItem5 item = items[i];
                Layer anim = (Layer)item.attached;
                if (anim != null)
                    anim.scrollDown();
            }
        }
    }

    /**
     * Action performed by selecting the previous item in the list.
     *
     * @return The previous item's id.
     */
    public int previousItemId() {
        // Called a second time so the position item is never left selected by keys.
        moveSelection(-1);

        // Skip position menu item

        if (positionItem == items[selected])
            moveSelection(-1);

        return items[selected].id;
    }

    /**
     * Action performed by selecting the next item in the list.
     *
     * @return The next item's id.
     */
    public int nextItemId() {
        moveSelection(+1);

        // Skip position menu item

        if (positionItem == items[selected])
            moveSelection(+1);

        return items[selected].id;
    }

    /**
     * Get the current item id.
     *
     * @return the selected item id.
     */
    public int getCurrentItemId() {
        return items[selected].id;
    }

    /**
     * Handles a key action.
     *
     * @param action The action code.
     * @param key    The key code.
     * @return a value from the open layer, the chosen item's result, {@code 1} for a navigation key or {@code -1}.
     */
    public int handleKey( int action, int key ) {
        // Navigation keys return 1; every handled action returns -1 unless the layer or an item
        // supplies a value.
        int result = 1;
        if (singleItem)
            selected = 0;

        Layer anim = (Layer)items[selected].attached;
        boolean isActive = items[selected].hasFlag(4) || items[selected].hasFlag(8);

        if (isNavKey(key)) {
            if (isActive)
                items[selected].setFlag(4);
        } else {
            // An open layer consumes the action first; only -1 from it lets the menu handle the
            // action.
            if (anim != null && isActive) {
                result = anim.getOffset(action);
                if (-1 != result)
                    return result;
            }

            busy = false;
            switch (action) {
                // Action 1 closes the open layer by clearing flag 4.
                case 1:
                    if (anim != null)
                        items[selected].clearFlag(4);
                    result = -1;
                    break;
                case 2:
                    {
                        if (isActive)
                            items[selected].setFlag(4);

                        if (reversed) {
                            previousItemId();
                            if (selected < visibleCount)
                                scrollBack();
                        } else {
                            // At the first item, with further selectable items beyond the page,
                            // the bar scrolls instead of wrapping.
                            if (hasOtherSelectable() && selected == 0) {
                                scrollForward();
                                previousItemId();
                                return -1;
                            } else {
                                // This jumps from an off-page selection back to the last
                                // selectable item on the page.
                                for (int i = visibleCount - 1; i > 0 && i < items.length; i--) {
                                    if (!items[i].hasFlag(3))
                                        continue;

                                    if (selected > i) {
                                        selected = i;
                                        moveSelection(0);
                                        return -1;
                                    }
                                    break;
                                }
                            }
                            previousItemId();
                        }
                    }
                    result = -1;
                    break;
                case 5:
                    if (isActive)
                        items[selected].setFlag(4);

                    // At the last selectable item of the reversed page, the selection wraps to the
                    // first page.
                    if (reversed) {
                        if (items[selected] == positionItem)
                            selected = visibleCount - 1;

                        for (int i = selected + 1; i < items.length; i++)
                            if (!items[i].hasFlag(3))
                                continue;
                            else {
                                if (i == items.length - 1) {
                                    selected = 0;
                                    moveSelection(0);
                                    scrollBack();
                                    return -1;
                                }
                                break;
                            }

                        nextItemId();
                    } else {
                        if (hasOtherSelectable())
                            for (int i = selected + 1; i < items.length; i++) {
                                if (!items[i].hasFlag(3))
                                    continue;

                                // Stepping onto the first off-page item also scrolls the bar
                                // forward.
                                if (i == visibleCount) {
                                    selected = i;
                                    moveSelection(0);
                                    scrollForward();
                                    return -1;
                                }
                                break;
                            }
                        nextItemId();
                    }
                    result = -1;
                    break;
                case 8:
                    if (isActive)
                        items[selected].setFlag(4);

                    // The canvas is refreshed before returning, so the result is produced after
                    // the repaint request.
                    GuiMaster.getInstance().canvas.i();
                    if (isActive)
                        return getCurrentItemId();
                    else
                        return resolveItem(items[selected]);
                default:
                    result = -1;
                    break;
            }
        }

        return result;
    }

    private void updateAnimation() {
        // The layer is placed over the text span recorded by the last layout pass.
        MenuItem5 item = items[selected];
        Layer anim = (Layer) item.attached;
        if (anim != null) {
            anim.attachLayer(zoomAnim, getInnerHeight(), item.textX, item.textX + item.textWidth);
            zoomAnim = anim;
        } else
        if (zoomAnim != null) {
            zoomAnim.scrollUp();
            zoomAnim = null;
        }            
    }
    
    /** Look for other selectable items beyond the visible ones. */
    private boolean hasOtherSelectable() {
        boolean hasOtherSelectableItem = false;
        // Only items from visibleCount onward count, and the position item is excluded.
        for (int i = visibleCount; i < items.length; i++) {
            MenuItem5 item2 = items[i];
            if (item2 != positionItem && item2.hasFlag(3)) {
                hasOtherSelectableItem = true;
                break;
            }
        }
        return hasOtherSelectableItem;
    }
    
    /**
     * Move the menu item selected.
     *
     * @param direction The direction to move in: {@code -1} means backward and {@code +1} forward.
     */
    private void moveSelection( int direction ) {
        // Single item mode never moves the selection.
        if (singleItem)
            direction = 0;

        // Sets flag 4 on the item being left before the index changes.
        items[selected].setFlag(4);
        selected += direction;

        // The selection wraps at both ends.
        if (direction > 0 && selected >= items.length)
            selected = 0;
        if (direction < 0 && selected < 0)
            selected = items.length - 1;
        int s = selected;

        if (direction > 0) {
            int step;
            // At most length + 1 probes, so the loop ends even when no item has flag 3.
            for (step = 0; step <= items.length; step++) {
                if (items[selected].hasFlag(3))
                    break;
                selected = (s + step) % items.length;
            }
        } else if (direction < 0) {
            // Walks backwards from s + length down to s + 1 modulo length; if none has flag 3, the
            // last item probed is kept.
            int i = items.length;
            while (i > 0 && !items[selected].hasFlag(3)) {
                selected = (s + i) % items.length;
                i--;
            }
        }
        updateAnimation();
    }

    /**
     * Sets the size of the menu pane and selects the first item.
     *
     * @param width  The width in pixels
     * @param height The height in pixels
     */
    public void setSize( int width, int height ) {
        this.width = width;
        this.height = height;
        // The selection is reset but not laid out again; subclasses rebuild the items.
        selected = 0;
    }

    /**
     * Handles a press at a point.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @return whether the open layer is scrolling.
     */
    public boolean releaseAt( int x, int y ) {
        Layer anim = (Layer) items[selected].attached;
        dragStartX = 0;

        // Key or touch press while scrolling through list: immediately stop
        LayerCanvas canvas = GuiMaster.getInstance().canvas;
        if (canvas != null) 
        {
            // A running scroll is snapped to a page end instead of handling the press.
            Animation a = (Animation) canvas.getPendingAnimation();
            if (a != null && (a instanceof MenuScroller) && a.isAlive())
            {
                if (reversed)
                    ((MenuScroller)a).snapTo(-width);
                else
                    ((MenuScroller)a).snapTo(width);
                return false;
            }
        }

        // A press outside the open layer that lands on the selected item closes its layer.
        if (!hasActiveItem() || !anim.isCellVisible(x, y)) {
            MenuItem5 item = items[selected];
            if (item.hitArea != null && item.hitArea.contains(x, item.hitArea.getYOffset() + y)) {
                if (anim != null) {
                    items[selected].clearFlag(4);
                }
            }

            return false;
        } else
            return anim.isScrolling();
    }

    /**
     * Does this menu area contain the point (x,y)?
     *
     * @param x The x-coordinate of the point.
     * @param y The y-coordinate of the point.
     * @return {@code true} if this menu contains the point, {@code false} otherwise.
     */
    public boolean contains(int x, int y) {
        return barX <= x && x <= (barX + width) && barY <= y && y <= (barY + barHeight);
    }

    /**
     * Handles a touch move to a point.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @return {@code true} if the move was accepted.
     */
    public boolean dragAt( int x, int y ) {
        // A zero dragStartX means no touch has started, so a touch beginning at x = 0 is treated
        // as none.
        if (dragStartX != 0) {
            // Not the first drag event
            Layer anim = (Layer)items[selected].attached;
            int dx = dragStartX - x;
            if (busy || anim == null) {
                // More than 10 pixels of travel starts a drag scroll, and only when some items are
                // off-page.
                if (dragging && (dx > 10 || dx < -10) && visibleCount < items.length) {
                    // Drag event causes menu scroll
                    LayerCanvas canvas = GuiMaster.getInstance().canvas;
                    if (canvas != null) {
                        Animation a = (Animation) canvas.getPendingAnimation();
                        if (a == null || !a.isAlive()) {
                            busy = true;
                            // Mode 3 keeps the scroller alive, see MenuScroller.advance, until
                            // elapsedTime switches it to mode 2.
                            a = new MenuScroller(this, barX + 3, barY - 7, width - 9, barHeight + 4, 10000, 3);
                            startAnimation(a);
                        }
                        if (a instanceof MenuScroller && a.isAlive())
                            ((MenuScroller)a).dragTo(x);
                    }
                    return true; // Drag event accepted
                }
                return contains(x, y); // Cancel if outside menu bar
            } else
                return anim.isCellBlocked(x, y);
        }
        return contains(x, y); // Cancel if outside menu bar
    }

    /**
     * Handles a touch at a point.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @return {@code true} if the touch was accepted.
     */
    public boolean selectAt( int x, int y ) {
        // This local hides the field; it only records whether the touch was handled.
        int scrollOffset = 0;
        
        boolean ok = false;
        Layer anim = (Layer)items[selected].attached;
        // Dragging is allowed only when selectable items exist beyond the page.
        dragging = hasOtherSelectable();
        dragStartX = x;
        if (!hasActiveItem() || !anim.containsCell(x, y)) {
            int count = singleItem ? 1 : items.length;
            ok = true;
            for (int i = 0; i < count; i++) {
                MenuItem5 item = items[i];
                if (item.hitArea != null) {
                    if (item.hitArea.contains(x, y)) {
                        busy = false;

                        // Position item: scroll the bar
                        if (item == positionItem) {
                            selected = i;
                            moveSelection(0);
                            // --count also shrinks the loop bound, which the following break makes
                            // harmless.
                            if (hasOtherSelectable() && ((visibleCount < --count))) {
                                busy = true;
                                if (reversed)
                                    scrollBack();
                                else
                                    scrollForward();
                                ok = false;
                                scrollOffset = 1;
                            } else
                                ok = false;

                            break;
                        }
                        // Only items on the shown page react: a second tap opens the item, a first
                        // tap selects it.
                        if ((reversed && i >= visibleCount) || (!reversed && i < visibleCount)) {
                            if (selected == i) {
                                if (!item.hasFlag(8)) {
                                    resolveItem(item);
                                    ok = true;
                                } else
                                    ok = false;

                            } else {
                                selected = i;
                                moveSelection(0);
                                ok = false;
                            }
                            scrollOffset = 1;
                            break;
                        }
                        ok = false;
                    }

                    if (((reversed && i >= visibleCount) || (!reversed && i < visibleCount)) && selected == i)
                        if (item.hitArea.contains(x, item.hitArea.getYOffset() + y)) {
                            // Touched key of active item
                            scrollOffset = 1;
                            break;
                        }
                }
            }

            // Nothing handled: finish a running drag
            if (scrollOffset == 0) {
                LayerCanvas canvas = GuiMaster.getInstance().canvas;
                if (canvas != null) {
                    Animation a = (Animation) canvas.getPendingAnimation();
                    if (a instanceof MenuScroller && a.isAlive())
                        ((MenuScroller)a).elapsedTime();
                }
            } else
                ViewTransform.quit();

            return ok;
        }
        
        ok = anim.isScrolling();
        return ok;
    }

    /**
     * Clear an item's flag.
     *
     * @param id   ID of the item.
     * @param flag The flag to clear.
     */
    public synchronized void hideItem(int id, int flag) {
        MenuItem5 item = findItemById(id);
        if (item != null)
             item.clearFlag(flag);
    }

    /**
     * Set an item's flag.
     *
     * @param id   ID of the item.
     * @param flag The flag to set.
     */
    public synchronized void showItem(int id, int flag) {
        MenuItem5 item = findItemById(id);
        if (item != null) {
            item.setFlag(flag);
            // Setting flag bit 1 or 2 on the selected item moves the selection to index 0.
            if ((flag & 1) != 0 || (flag & 2) != 0) {
                if (item == items[selected]) {
                    selected = 0;
                    updateAnimation();
                }
            }
        }
    }

    /**
     * Get the item index.
     *
     * @param id Id of an item.
     * @return the index of the item or {@code -1} if no item has been found.
     */
    private int indexOfId( int id ) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id)
                return i;
        }
        return -1;
    }

    /**
     * Find an item by its id.
     *
     * @param id The item id.
     * @return the {@link MenuItem5} found or {@code null} if no item with that id exists.
     */
    private MenuItem5 findItemById(int id) {
        int index = indexOfId(id);
        // Null for unknown ids, so callers can ignore them.
        return index < 0 ? null : items[index];
    }

    /**
     * Select item with id {@code id} and update this menu's animation.
     *
     * @param id The item's id.
     */
    public void selectById(int id) {
        int index = indexOfId(id);
        if (index >= 0) {
            selected = index;
            updateAnimation();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "MenuPane";
    }

    /**
     * Run the menu pane animation.
     *
     * @param a The {@link Animation animation} to run.
     */
    public void startAnimation( Animation a ) {
        GuiMaster.getInstance().canvas.setAnimation(a);
    }

    /** Scrolls the bar forward by its width. */
    private void scrollForward() {
        startAnimation(createScroller(width));
    }

    /** Scrolls the bar back by its width. */
    private void scrollBack() {
        startAnimation(createScroller(-width));
    }

    /**
     * Creates a scroll animation for the bar.
     *
     * @param i The distance to scroll in pixels.
     * @return the new scroller.
     */
    private Animation createScroller( int i ) {
        // The scroll offset runs from 0 to the given distance, and the duration is one unit per
        // pixel: a 240 pixel scroll takes 240.
        IntRange iRange = new IntRange(0, i);
        int duration = Math.abs(i);
        GuiMaster.getInstance().canvas.i();
        return new MenuScroller(this, barX + 3, barY - 7, width - 9, barHeight + 4,
                       duration, 2, iRange);
    }

    /**
     * Interpret a click on an item by the user.
     *
     * @param item The {@link MenuItem5} to interpret the click on.
     * @return the result of the click.
     */
    public abstract int resolveItem( MenuItem5 item );

}
