package unnamed;

/**
 * Main menu bar with menu, search, zoom, track, WP and NMS items.
 */
public abstract class MenuBarPane extends MenuPane {

    private MenuItem5 menuItem = new MenuItem5(0, "menu.png", "MENU",
        9, true);

    private MenuItem5 searchItem = new MenuItem5(1, "search.png", "SUCHE",
        9, true);

    private MenuItem5 zoomItem = new MenuItem5(2, "zoom.png", "ZOOM",
        9, true);

    private MenuItem5 trackItem = new MenuItem5(3, "track.png", "TRACK",
        9, true);

    private MenuItem5 wpItem = new MenuItem5(4, "wp.png", "WP",
        9, true);

    private MenuItem5 nmsItem = new MenuItem5(5, "nms.png", "NMS",
        9, true);

    /**
     * Creates a new MenuBarPane instance.
     *
     * @param width  The with in pixels
     * @param height The height in pixels
     */
    public MenuBarPane(int width, int height) {
        super(null, width, height);

        // The items are built here because the superclass constructor was given null.
        initItems(width, height);
    }

    public MenuItem5 getMenuItem() {
        return menuItem;
    }
    
    public MenuItem5 getSearchItem() {
        return searchItem;
    }
    
    public MenuItem5 getTrackItem() {
        return trackItem;
    }
    
    public MenuItem5 getWpItem() {
        return wpItem;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // A failed rebuild is logged and the old items are kept.
        try {
            initItems(width, height);
        } catch (Exception e) {
            AppLog.logError("MenuBarPane_Main.initSize: " + e.toString());
        }
    }

    private void initItems(int width, int height) {
        MenuItem5[] items2;

        // Small menu
        if (!((width / ImageLoader.getIcon(searchItem.iconName).getImageWidth()) > 7) || !GuiMaster.hasBackLightControl)
            items2 = new MenuItem5[] { menuItem, searchItem,
                                       zoomItem, trackItem, wpItem,
                                       nmsItem, positionItem };
        else
            items2 = new MenuItem5[] { menuItem, searchItem,
                                       zoomItem, trackItem, wpItem,
                                       nmsItem };
        setItems(items2);
    }

    /**
     * Builds the zoom list for a map source.
     *
     * @param owner The map source.
     */
    public void setMapSource(ItemRenderer owner) {
        buildZoomMenu(owner);
    }

    /** Selects the position item. */
    public void collapse() {
        setOpen(false);
    }

    /**
     * Display this menu pane.
     *
     * @param show {@code true} shows it, {@code false} selects the position item.
     * @see #setActive(boolean)
     */
    public void setOpen(boolean show) {
        if (show) {
            busy = false;
        } else {
            // Collapse menu
            selectById(6);
        }
    }

    /** Show the main menu item as selected. */
    public void showMainItem() {
        busy = false;
        reset();
        selectById(0);
    }

    /**
     * Updates the zoom label and selects an entry of the zoom list.
     *
     * @param selectPos The index to select.
     */
    public void selectZoom(int selectPos) {
        ChoiceList zoomList = (ChoiceList)zoomItem.getAttached();
        if (zoomList != null) {
            int factor = getZoomFactor();
            // Factors 1 and 4 or more leave the label as it is, except that 1 resets it to 2x.
            if (factor <= 1 || factor * 2 >= 8) {
                if (factor == 1)
                    zoomList.setLabel(zoomList.size() - 1, "Zoom(+) 2x");
            } else
                // Display zoom via end-user interface
                zoomList.setLabel(zoomList.size() - 1, "Zoom(+) " + factor * 2 + "x");
            zoomList.selectItem(selectPos, true);
        }
    }

    /**
     * Build the card containing the zooms.
     *
     * @param owner The atlas map item that does the zooming.
     */
    private void buildZoomMenu(ItemRenderer owner) {
        MapAtlas atlas = null;
        if (owner instanceof MapAtlas)
            atlas = (MapAtlas)owner;
        ChoiceList zoomList = new ZoomChoice(this);
        zoomList.setOwner(this);

        if (atlas != null) {
            MapLayer3[] dscs = atlas.getMapDescriptors();

            // One map layer per atlas
            if (dscs.length <= 1) {
                // A single-map atlas gets one "1:1" entry with index 0.
                zoomList.addItem(ImageLoader.getIcon("l_map.png"), "1:1", new Integer(0));
            } else {
                // Atlas contains multiple maps?
                for (int i = 0; i < dscs.length; i++) {
                    // Maps are listed in reverse order of their index.
                    int idx = dscs.length - i - 1;
                    if (PlayTimer.requireFeature(idx, false))
                        zoomList.addItem(ImageLoader.getIcon("l_map.png"), dscs[idx].mapType, new Integer(idx));                    
                    else
                        zoomList.addItem(ImageLoader.getIcon("d_map.png"), dscs[idx].mapType, new Integer(idx));
                }
            }
        }

        // The zoom entry is always last; its data -2 is scaled by the zoom factor in ZoomChoice.
        zoomList.addItem(ImageLoader.getIcon("l_map.png"), "Zoom(+) 2x  ", new Integer(-2));
        zoomList.flush();
        // The entry just before the zoom entry is chosen at first.
        if (zoomList.size() > 1)
            zoomList.onIndexChanged(zoomList.size() - 2);

        zoomItem.setAttached(zoomList);
    }

    /**
     * Applies a zoom choice.
     *
     * @param level A map index, or a negative zoom value.
     */
    public abstract void setZoomLevel(int level);

    /**
     * Get the current zoom factor.
     *
     * @return the menu pane zoom factor. 
     */
    public abstract int getZoomFactor();
}
